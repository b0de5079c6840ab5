import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Wraps a single MMAPI Player loaded from /res/. While muted, play does nothing.
 */
public class   MusicPlayer
{

	
	private Player player=null;
	protected boolean muted=false;
	
	
	public MusicPlayer()
	{
		
	}
	
	
	
	
	public void openPlayer(String file,String mimeType)
	{
		try
		{
			
			/*
			 *   Close any previous player before creating a new one.
			 */
			
			if(player!=null)
			{
				player.deallocate();
				player.close();
			}
			/*
			* Create the player from the resource stream with the given mime type.
			*/
//		首先找到包目录下资源文件，注意文件目录结构，然后将得到的流传给参数1；
			player= Manager.createPlayer(getClass().getResourceAsStream("/res/"+file), mimeType);
				  
			/*
			 * Acquire scarce or exclusive resources to make the player ready for execution.
			 */
			player.prefetch();
									    						
		} catch (Exception error) {
			// A half-built player is closed and cleared so the next play tries to open it again.
			if(player!=null)
			{
				player.close();
				player=null;		}
			System.err.println("Problem creating player");
		}              	
	}
	
	
	
	
	
	
	
	
	
	
	
/**
 * 
 * @param loopCount: repeat infinitely if loopCount==-1
 */
	public void play(int loopCount)
	{
		// Opens the default MIDI track on first use, and again after stop or release has cleared
		// the player.
		if(player==null)
			openPlayer("1.mid", "audio/midi");
		
		if(player!=null && !muted)
		 {
			 try
			   	{						 			/* 
					   * Stop the current playback before restarting it.
					   */					 										
					  player.stop();
					player.setLoopCount(loopCount);
					player.start();			
		     	} catch (Exception error) {
		     		
						System.out.println("Error start playing music");
					
					  }	
		 }											
	}

	
	
	
	
	/**
	 * Stops the music and releases the player.
	 */
	public void release() 
	{
		
		if(player!=null)
		{		
			player.deallocate();
			player.close();
			
			player=null;
		}
		
	}
	
	/*
	 * Stops the music and closes the player.
	 */
public void stop()
{
	try
	{
		if(player!=null)
		{		
			player.stop();
			player.close();
			player=null;
		}
		
	}
	catch(Exception ex){}


	}



/**
 * Toggles the sound on or off.
 */

public void toggleMute() {
	// Muting closes the player. Unmuting reopens it and loops forever (-1).
	if (!muted) {
		muted = true;
		stop();
	}
	else
	{
		muted = false;
		play(-1);
	}

}

	
	

}
