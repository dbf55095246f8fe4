package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
// **
public String[] mimeTypes = {"audio/midi","audio/x-wav","audio/x-wav"};
// **
public Player[] players;
public VolumeControl[] volumeControls;
public int[] volumeLevels;
public String errorLog;
public boolean[] channelEnabled;
public boolean musicPlaying;
public Vector queue;

// ** public methods
public SoundManager() {
	// Index 0 holds the music volume, and index 1 is shared by all sound-effect players.
	volumeLevels = new int[2]; //range of 0 to 100.
	players = new Player[mimeTypes.length];
	volumeControls = new VolumeControl[mimeTypes.length]; //one per player.
	errorLog = "没";
	channelEnabled = new boolean[3];
	musicPlaying = false;
	for (int i = 0; i < channelEnabled.length; i++) channelEnabled[i] = true;

	queue=new Vector();
}

// ** interface
/** set whether or not a channel is allowed to make noise.
* type 0 is the music channel, any higher type the sound channel.
* @param type player type.
* @param playerEnabled if true, the channel is enabled.
*/
public final void setChannelEnabled(int type, boolean playerEnabled) {
	// Every type of 1 or above maps to the sound channel, so channelEnabled[2] is never used here.
	channelEnabled[(type >= 1)?1:0] = playerEnabled;
}

/** enable or disable the music and sound channels together. */
public final void setAllEnabled(boolean allEnabled) {
	channelEnabled[0] = allEnabled;
	channelEnabled[1] = allEnabled;
}

/**
* load the given sound file into the player of the given type.
* @param musicFile path to the music file.
* @param volume set the volume; pass -1 to skip.
* @param type player type.
* @return true if loading failed.
*/
public final boolean loadPlayer(String musicFile, int volume, int type) {
// A collection is run before loading so the media player can have as much memory as possible.
System.gc();
	try	{
		InputStream is = Game.openResource(getClass(), musicFile);
		players[type] = Manager.createPlayer(is, mimeTypes[type]);
		players[type].realize();
		volumeControls[type] =  (VolumeControl)players[type].getControl("VolumeControl");
		if (volume != -1) volumeLevels[(type >= 1)?1:0] = volume;
		// The stored channel level is applied even when volume is -1, so a reload keeps the
		// earlier setting.
		if (volumeControls[type] != null) volumeControls[type].setLevel(volumeLevels[(type >= 1)?1:0]);
		// The player has to be prefetched, because playQueued starts only players in state PREFETCHED.
		players[type].prefetch();
	} catch(Exception e) {
		errorLog+=musicFile;
		errorLog+=e.toString();
		e.printStackTrace();
		// The return value is inverted: true means the load failed, and the reason is appended to
		// errorLog.
		return true;
	}
	return false;
}
public final void enqueueSound(int type)
{

	try{
		// Each call queues one entry and plays it at once, so the queue holds at most one item
		// between calls.
		queue.addElement(type+"");
		playQueued();
	}
	catch(Exception e)
	 {
		e.printStackTrace();
	}


}
private void playQueued()
{
	try{
		int q=GameUtil.parseIntSafe((String)queue.elementAt(0));
		queue.removeElementAt(0);
		if (players[q] != null && players[q].getState() == Player.PREFETCHED) {
			// Type 0 is music and loops forever, while the others play once.
			if (q==0) players[q].setLoopCount(-1); else players[q].setLoopCount(1);
			// musicPlaying is set even when a sound effect starts.
			if (channelEnabled[(q >= 1)?1:0]) { players[q].start(); musicPlaying = true; }
		}
	}catch(MediaException e){e.printStackTrace();}
}

/** shuts down a player created with createPlayer. */
public final void closePlayer(int type) {
	if (players[type] != null) {
		// Only a started player (state STARTED) is stopped before closing.
		if (players[type].getState() == Player.STARTED) {
			try { players[type].stop(); } catch (MediaException e) { e.printStackTrace(); }
		}
		players[type].close();
		players[type] = null;
	}
}
public final void stopPlayer(int type) {
	if (players[type] != null && players[type].getState() == Player.STARTED) {
		try { players[type].stop(); musicPlaying = false; } catch (MediaException e) { e.printStackTrace(); }
	}
}
/** remove the given player entry from the sound manager. */
public final void unloadPlayer(int type) {
	if (null != players[type]) closePlayer(type);
	if (type == 0) { musicPlaying = false; }
}
/** set volume of internal player (not system volume).
	@param volume volume = 0 to 100 ; values outside are clamped. */
public final void setVolume(int type, int volume) {
	if (volume <= 0) volume = 0; else if (volume > 100) { volume = 100; }
	volumeLevels[(type >= 1) ? 1 : 0] = volume;
	if (volumeControls[type] != null) { volumeControls[type].setLevel(volume); }
}

/** returns the stored volume for the channel of the given type.*/
public final int getVolume(int type) { return volumeLevels[(type >= 1) ? 1: 0]; }

}
