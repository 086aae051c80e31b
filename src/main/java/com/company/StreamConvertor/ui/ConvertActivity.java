/*
 * Converts a file in the background when the button is tapped: it opens a converter with type
 * SC_MP4 and an output path, streams an input file into it in 1024-byte chunks, then ends input
 * and closes the handle. Progress and failures reach the user as toasts through showTip, and the
 * button is enabled again when the worker thread finishes.
 */
package com.company.StreamConvertor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.company.StreamConvertor.IStreamConvertor;

import java.io.FileInputStream;

public class ConvertActivity extends Activity implements View.OnClickListener {

	/**
	 * Converter type passed as the first argument to IStreamConvertor.Open.
	 */
	protected static final int SC_MP4 = 3;
	
	private Button btConvert = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(br.com.pelretra.guardian.R.array.autosize_text_sizes);
		
		btConvert = (Button) findViewById(br.com.pelretra.guardian.R.drawable.$avd_hide_password__0);
		btConvert.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View arg0) {
		showTip(br.com.pelretra.guardian.R.bool.default_circle_indicator_centered);

		// The conversion runs off the UI thread; the button stays off until it has ended, so taps
		// still convert one at a time.
		btConvert.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int hConvert = 0;
		
				IStreamConvertor.Init();
				hConvert = IStreamConvertor.Open(SC_MP4, "mnt/sdcard/test/20151016145805.mp4");
				// Input is fed only when Open returns 0; any other value shows the failure tip and
				// skips reading.
				if( hConvert == 0 ) {
					FileInputStream fis;
					try {
						fis = new FileInputStream("mnt/sdcard/test/PAL_BCIF_25F_AUDIO.dav");
						byte[] buffer = new byte[1024];
						int count;
						while((count = fis.read(buffer)) != -1) {
							// Only the count bytes just read are passed, so a shorter final chunk
							// sends no leftover bytes; a negative result is logged and reading
							// continues.
							int r = IStreamConvertor.InputData(hConvert, buffer, count);
							if( r < 0) {
								System.out.printf("Input data failed.\n");
							}
						}
						fis.close();
					} catch (Exception e) {
						showTip(br.com.pelretra.guardian.R.bool.default_line_indicator_centered);
					}
			
				} else {
					showTip(br.com.pelretra.guardian.R.bool.default_line_indicator_centered);
				}
				// Reached on both the success and failure paths, so the handle from Open is ended
				// and then closed.
				IStreamConvertor.EndInputData(hConvert);
				IStreamConvertor.Close(hConvert);
		
				showTip(br.com.pelretra.guardian.R.bool.default_circle_indicator_snap);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btConvert.setEnabled(true);
					}
				});
			}
		}).start();
		
	}

	/**
	 * Worker-thread code cannot show a toast directly, so each tip is posted to the UI thread.
	 */
	private void showTip(final int nTipId) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ConvertActivity.this, nTipId, Toast.LENGTH_SHORT).show();
			}
		});

	}

}
