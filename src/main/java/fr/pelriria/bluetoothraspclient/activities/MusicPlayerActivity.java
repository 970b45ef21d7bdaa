package fr.pelriria.bluetoothraspclient.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import fr.pelriria.bluetoothraspclient.R;
import fr.pelriria.bluetoothraspclient.network.BTCts;
import fr.pelriria.bluetoothraspclient.network.BluetoothMessage;
import fr.pelriria.bluetoothraspclient.network.BluetoothMessage.BluetoothMessageType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Shows the playing file, sends resume, pause and stop commands, and polls the device so it closes
 * itself when playback ends.
 */
public class MusicPlayerActivity extends Activity {

	/**
	 * Package-private so FileExplorerActivity can put the file name under this key.
	 */
	static final String SONG_NAME_KEY = "SONG_NAME";
	/**
	 * Milliseconds waited after each status answer before the next request.
	 */
	private static final long SONG_STATUS_TIME = 1000;
	private Button resumeMusicBtn;
	private Button pauseMusicBtn;
	private Button stopMusicBtn;
	private BufferedReader in;
	private PrintWriter out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String soundName = getIntent().getStringExtra(SONG_NAME_KEY);
		System.out.println("MusicPlayerActivity created to play " + soundName);
		setContentView(R.layout.activity_music_player);

		dealWithGUI(soundName);

		// On récupère les streams de données depuis MyApplication
		in = ((MyApplication) getApplication()).getInput();
		out = ((MyApplication) getApplication()).getOutput();

		checkIfPlayerStillOn();
	}

	private void dealWithGUI(String soundName) {
		resumeMusicBtn = (Button) findViewById(R.id.resumeMusicBtn);
		pauseMusicBtn = (Button) findViewById(R.id.pauseMusicBtn);
		stopMusicBtn = (Button) findViewById(R.id.stopMusicBtn);

		resumeMusicBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the opposite action stays enabled: after resume only pause can be pressed,
				// and after pause only resume.
				resumeMusicBtn.setEnabled(false);
				pauseMusicBtn.setEnabled(true);
				resumeMusic();
			}
		});

		pauseMusicBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pauseMusicBtn.setEnabled(false);
				resumeMusicBtn.setEnabled(true);
				pauseMusic();
			}
		});

		stopMusicBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopMusic();
			}
		});

		TextView soundNameTv = (TextView) findViewById(R.id.soundNameTv);
		soundNameTv.setText(soundName);
	}

	private void resumeMusic() {

		BluetoothMessage message = new BluetoothMessage(BluetoothMessageType.RESUME_SOUND);

		String[] linesToSend = { message.getType().toString() };

		write(linesToSend);
	}

	private void pauseMusic() {

		BluetoothMessage message = new BluetoothMessage(BluetoothMessageType.PAUSE_SOUND);

		String[] linesToSend = { message.getType().toString() };

		write(linesToSend);
	}

	private void stopMusic() {

		BluetoothMessage message = new BluetoothMessage(BluetoothMessageType.STOP_SOUND);

		String[] linesToSend = { message.getType().toString() };

		write(linesToSend);

		// The stop command is written and flushed before the activity closes.
		finish();
	}

	/**
	 * Runs on the polling thread, not the UI thread; true starts another poll unless the activity
	 * was left or is being recreated, false ends the activity.
	 */
	void handlerSoundPlayerStatus(boolean isPlaying) {

		if (isPlaying && !isFinishing() && !isChangingConfigurations()) {
			// On vérifie à nouveau si le son est toujours en train de tourner
			checkIfPlayerStillOn();
		} else {
			// Si le son n'est plus en train de jouer, on termine cette activité
			finish();
		}
	}

	private void write(String[] lines) {

		for (int i = 0; i < lines.length; i++) {
			out.println(lines[i]);
			System.out.println("message envoye par le rasp: '" + lines[i] + "'");
		}
		out.flush();
	}

	/**
	 * Polling runs on its own thread because readLine blocks until the device answers; each round
	 * starts a new thread.
	 */
	private void checkIfPlayerStillOn() {

		Runnable myRunnable = new Runnable() {
			public void run() {

				// On envoie une requete au raspBerry afin de savoir si un son
				// est en train de tourner
				BluetoothMessage message = new BluetoothMessage(BluetoothMessageType.PLAYER_STATUS_REQUEST);

				String[] linesToSend = { message.getType().toString() };

				write(linesToSend);

				readAnswer();
			}

			private void readAnswer() {

				try {
					String line;
					// Lecture message type
					line = in.readLine();
					
					// The first line of an answer must be a BluetoothMessageType name.
					BluetoothMessageType messageType = BluetoothMessageType.valueOf(line);
					System.out.println("Phone reading message type " + messageType.toString());

					if (messageType == BluetoothMessageType.PLAYER_STATUS) {

						// LECTURE SONG PLAYER STATUS
						line = in.readLine();

						// Convert String in Integer
						int status = Integer.parseInt(line);

						boolean isPlaying = false;
						// Only PLAYER_ON means playing; any other number ends the activity.
						if (status == BTCts.PLAYER_ON) {
							isPlaying = true;
						}
						
						Thread.sleep(SONG_STATUS_TIME);

						handlerSoundPlayerStatus(isPlaying);
					} else {
						System.out.println("checkIfPlayerStillOn receiving unidentified message.");
						// Any other message type is skipped and the next line is read again as a
						// type.
						readAnswer();
					}

				} catch (IOException | IllegalArgumentException | NullPointerException e) {
					// The connection closed or the answer cannot be read, so the song can no longer
					// be followed.
					e.printStackTrace();
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

		new Thread(myRunnable).start();
	}

}
