package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * J2ME MIDI player.
 */
public class MidiPlayer
{
	public Player player;
	private boolean muted = false;
	public String songName;
	
	/** Loads the given MIDI resource. */
	public void load( String midiFile)
	{
		songName = midiFile;
		Player player = null;

		// Create the stream for the midi song.
		InputStream stream = getClass().getResourceAsStream(midiFile + ".mid");
		try
		{
			player = Manager.createPlayer(stream, "audio/midi");
			player.realize();
			player.prefetch();
		}
		catch( MediaException me)
		{
		}
		catch( IOException ex)
		{
		}
		
		this.player = player;
		try
		{
			stream.close();
		}
		catch( Exception e)
		{
		}
	}
	
	
	public void play( boolean loop)
	{
		// Stops and rewinds first so each play starts from the beginning. A loop count of -1
		// repeats without end, and 1 plays once.
		stop();
		if( VectorMath.soundOn )
		{
			if( player == null)
				return;
			try
			{
					player.prefetch();
					player.setLoopCount( loop ? -1 : 1);
					player.start();
			}
			catch( Exception e)
			{
			}
		}
	}
	
	
	public void stop()
	{
		// While muted, stop and close do nothing.
		if( muted)
			return;
		if( player == null)
			return;
		try
		{
			player.stop();
			player.setMediaTime( 0);
		}
		catch( Exception e)
		{
		}
	}
	
	
	public void close()
	{
		stop();
		if( muted)
			return;
		if( player != null)
		{
			player.close();
			player = null;
		}
	}
}
