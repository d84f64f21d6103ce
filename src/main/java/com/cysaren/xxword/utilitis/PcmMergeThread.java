/*
 * Worker thread that joins the recorder's raw PCM chunk files, in list order, into baseName plus
 * "_out.pcm". On success it deletes the chunks, clears recorder.baseName and calls show2 on the
 * recorder's Showable listener. Any existing output file is deleted first. If that delete fails,
 * or any open, read, write or close throws IOException, the chunks are kept and run ends by
 * throwing IllegalStateException. Bytes are copied with no header, so the output is only
 * consistent PCM when every chunk shares one sample format.
 */
package com.cysaren.xxword.utilitis;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.util.MiscHelper;

// 合并多个PCM文件的线程
public final class PcmMergeThread extends Thread {
    public final ArrayList pcmPaths;
    public final AudioRecorder recorder;

    public PcmMergeThread(AudioRecorder audioRecorder, ArrayList pcmFilePaths) {
        super();
        this.recorder = audioRecorder;
        this.pcmPaths = pcmFilePaths;
    }

    @Override
    public final void run() {
        StringBuilder pathBuilder = new StringBuilder();
        AudioRecorder audioRecorder = this.recorder;
        String targetPcmPath = MiscHelper.appendTwo(pathBuilder, audioRecorder.baseName, "_out.pcm");
        AudioRecorder checkRecorder = this.recorder;
        ArrayList rawPcmPaths = this.pcmPaths;
        // Each element is cast to String here, so a non-String path fails with ClassCastException
        // before any file is touched.
        final File[] rawPcmFiles = new File[rawPcmPaths.size()];

        for(int i = 0; i < rawPcmFiles.length; ++i) {
            rawPcmFiles[i] = new File((String)rawPcmPaths.get(i));
        }

        // 合并所有PCM文件到目标文件
        File targetFile = new File(targetPcmPath);
        boolean targetCleared;
        boolean merged = false;
        // The labelled block lets the IOException handler jump straight to the failure check with
        // merged still false.
        mergeBlock: {
            if (targetFile.exists()) {
                targetCleared = targetFile.delete();
            } else {
                targetCleared = true;
            }

            if (!targetCleared) {
                merged = false;
            } else {
                try {
                    // One 4096-byte buffer serves every file, and only readLength bytes of each
                    // read are written; a final read of 1000 bytes copies just those 1000.
                    byte[] bufferValues = new byte[4096];
                    BufferedOutputStream targetWriter = new BufferedOutputStream(new FileOutputStream(targetPcmPath));
                    try {

                    // 遍历所有原始PCM文件，逐个读取写入目标文件
                    for (int fileIndex = 0; fileIndex < rawPcmFiles.length; ++fileIndex) {
                        BufferedInputStream pcmReader = new BufferedInputStream(new FileInputStream(rawPcmFiles[fileIndex]));
                        // The finally closes each input even when a write to the target fails
                        // midway.
                        try {

                        // 循环读取原始PCM文件内容并写入目标文件
                        int readLength = pcmReader.read(bufferValues);

                        while(readLength != -1) {
                            targetWriter.write(bufferValues, 0, readLength);
                            readLength = pcmReader.read(bufferValues);
                        }

                        } finally {
                        // 关闭原始文件流
                        pcmReader.close();
                        }
                    }
                    } finally {
                    // Closing flushes what remains in the BufferedOutputStream; an exception from
                    // this flush or close is caught below like any other.
                    targetWriter.close();
                    }
                } catch (IOException e) {
                    // On this path no chunk is deleted, so the raw recordings stay on disk.
                    String message = e.getMessage();
                    if (message != null) {
                        Log.e("PcmToWav", message);
                    } else {
                        Log.e("PcmToWav", "NULL MESSAGE");
                    }
                    break mergeBlock;
                }

                // 删除已合并的原始文件
                int pathIndex;
                // Chunks are deleted by path from pcmPaths, and delete results are ignored, so a
                // chunk that cannot be removed does not fail the merge.
                for(pathIndex = 0; pathIndex < this.pcmPaths.size(); ++pathIndex) {
                    File rawFile = new File((String)this.pcmPaths.get(pathIndex));
                    if (rawFile.exists()) {
                        rawFile.delete();
                    }
                }

                merged = true;

                StringBuilder logBuilder = new StringBuilder();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault());
                Date now = new Date();

                logBuilder.append("mergePCMFiles success!").append(dateFormat.format(now));
                Log.i("PcmToWav", logBuilder.toString());
            }
        }

        // 检查合并是否成功
        if(!merged) {
            Log.e("uyuAudioRecorder", "mergePCMFiles fail");
            // The exception is thrown on this worker thread, so it goes to the thread's uncaught
            // exception handler, not to whoever started the thread.
            throw new IllegalStateException("mergePCMFiles fail");
        } else {
            // baseName is cleared only after a successful merge, before the listener is told.
            this.recorder.baseName = null;

            // 通知监听器合并完成
            Showable listener = (Showable)checkRecorder.listener;
            // A null listener is allowed; the merge still counts as finished.
            if (listener != null) {
                listener.show2();
            }

        }
    }
}
