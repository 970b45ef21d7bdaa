/*
 * Browses a remote file list over a Bluetooth link, using the reader and writer held by
 * MyApplication. onCreate sets up the list and the Up button, takes the shared streams, then
 * starts a background task that requests the listing and fills the adapter. Tapping an entry
 * ending in "/" asks to move into it by list position. Tapping an mp3 sends PLAY_SOUND with that
 * position and opens the music player. Any other file only shows a toast. The streams must be
 * stored in the application before this screen starts, since every request uses them.
 */
package fr.pelriria.bluetoothraspclient.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import fr.pelriria.bluetoothraspclient.R;
import fr.pelriria.bluetoothraspclient.network.BTCts;
import fr.pelriria.bluetoothraspclient.network.BluetoothMessage;
import fr.pelriria.bluetoothraspclient.network.BluetoothMessage.BluetoothMessageType;
import fr.pelriria.bluetoothraspclient.network.RequestFileListTask;
import fr.pelriria.bluetoothraspclient.network.RequestMoveToTask;
import fr.pelriria.bluetoothraspclient.view.FileNameAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

public class FileExplorerActivity extends Activity {

	private BufferedReader in;
	private PrintWriter out;
	private FileNameAdapter adapter;
	private static final String[] SUPPORTED_EXTENSIONS = { "mp3" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_explorer);

		dealWithGUI();

		in = ((MyApplication) getApplication()).getInput();
		out = ((MyApplication) getApplication()).getOutput();

		refreshFileList();
	}

	private void dealWithGUI() {

		adapter = new FileNameAdapter(this);

		ListView lv = (ListView) findViewById(R.id.filexplorerlistview);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClicked(position);
			}
		});

		Button upBtn = (Button) findViewById(R.id.upBtn);
		upBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Up button sends MOVE_UP_INDEX; list positions are always 0 or more.
				moveTo(BTCts.MOVE_UP_INDEX);
			}
		});
	}

	private void itemClicked(int position) {
		
		String filenameClicked = adapter.getItem(position);

		if (isDirectory(filenameClicked)) {
			// The list index, not the name, is what gets sent, so it only points at the right
			// entry while the adapter keeps the order in which it was filled.
			moveTo(position);
		} else if (canBePlayed(filenameClicked)) {
			
			BluetoothMessage message = new BluetoothMessage(BluetoothMessageType.PLAY_SOUND);
			message.setDataAsInt(position);
			
			// The request is two lines: the type name, then the position as decimal text. For
			// position 3 the lines are "PLAY_SOUND" and "3".
			String[] linesToSend = { message.getType().toString(), Integer.toString(message.getDataAsInt()) };
			
			write(linesToSend);
			
			Intent intent = new Intent(this, MusicPlayerActivity.class);
			intent.putExtra(MusicPlayerActivity.SONG_NAME_KEY, filenameClicked);

			startActivity(intent);
		} else {
			Toast.makeText(this, "Sorry, this file is not supported", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isDirectory(String filename) {
		return filename.endsWith("/");
	}

	private boolean canBePlayed(String filename) {

		boolean canBePlayed = false;

		// Extension match in any case, so "song.MP3" is played and "xmp3" is not.
		for (String end : SUPPORTED_EXTENSIONS) {
			if (filename.toLowerCase().endsWith("." + end)) {
				canBePlayed = true;
				break;
			}
		}

		return canBePlayed;
	}

	private void moveTo(int position) {

		RequestMoveToTask rmtTask = new RequestMoveToTask(in, out, adapter);
		rmtTask.execute(position);
	}

	private void refreshFileList() {

		RequestFileListTask rflTask = new RequestFileListTask(in, out, adapter);
		rflTask.execute(new String[2]);
	}
	
	private void write(String[] lines) {

		for (int i = 0; i < lines.length; i++) {
			out.println(lines[i]);
			System.out.println("message envoye par le rasp: '" + lines[i] + "'");
		}
		// Without the flush, the lines could stay in the PrintWriter's buffer and never reach the
		// device.
		out.flush();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A rotation recreates this screen, which goes on with the same streams.
		if (isChangingConfigurations()) {
			return;
		}
		System.out.println("Closing connection with bluetooth device...");
		// These are the same objects the application hands to other screens, so closing them ends
		// the connection for all of them.
		try {
			// Close socket
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
