/*
 * Wraps a MediaRecorder for AMR capture from the microphone and one reusable MediaPlayer for
 * playback. startRecord creates a new recorder, stopRecord releases it and sets it to null, and
 * getMaxAmplitude reads it only between those two calls; playRecord resets the shared player each
 * time, stopping any clip still playing.
 */
package com.tq.base;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;

public class Media {
    private MediaRecorder mediaRecorder = null;
    private MediaPlayer mediaPlayer = new MediaPlayer();

    public boolean startRecord(String strFileName) {
        try
        {
            mediaRecorder = new MediaRecorder();

            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // start; calling these out of order throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // The suffix is always added, so "/sdcard/a" records to "/sdcard/a.amr"; pass the full
            // name with the suffix to playRecord.
            strFileName += ".amr";
            mediaRecorder.setOutputFile(strFileName);

            mediaRecorder.getMaxAmplitude();

            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        } catch (Exception e)
        {
        }
        // On any exception the method returns false; the field keeps the failed recorder until
        // stopRecord releases it.
        return false;
    }

    public void stopRecord() {
        if (mediaRecorder != null)
        {
            try {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                //直接要求停止，录音太短会有异常
                mediaRecorder.stop();
            }
            catch(Exception e)
            {
            }
            // These calls sit outside the try, so the recorder is freed even when stop threw.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public double getMaxAmplitude() {
        // The peak since the last call is scaled by the 16-bit maximum, so 16384 gives about 0.5;
        // with no recording the result is 0.
        if (mediaRecorder != null)
            return  (mediaRecorder.getMaxAmplitude()) / 32767.0;
        else
            return 0;
    }

    public void playRecord(String strPathStr){
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // reset returns the player to its idle state so setDataSource can be called again for a
        // new file.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(strPathStr);
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
