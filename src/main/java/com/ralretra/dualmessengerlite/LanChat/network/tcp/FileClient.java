package com.ralretra.dualmessengerlite.LanChat.network.tcp;

import android.os.Handler;
import android.os.Looper;

import com.ralretra.dualmessengerlite.LanChat.callback.OnSendListener;
import com.ralretra.dualmessengerlite.LanChat.data.FileManager;
import com.ralretra.dualmessengerlite.LanChat.data.MessageManager;
import com.ralretra.dualmessengerlite.LanChat.data.beans.FileBean;
import com.ralretra.dualmessengerlite.LanChat.data.beans.MessageBean;
import com.ralretra.dualmessengerlite.LanChat.events.FileProgressEvent;
import com.ralretra.dualmessengerlite.LanChat.utils.DateUtils;
import com.ralretra.dualmessengerlite.LanChat.utils.IpHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntConsumer;

/**
 * Sends a file to {@link #PORT} of a peer: its name (writeUTF), its length (long) and its bytes.
 * The peer answers one byte (1) once it has the whole file.
 */
public class FileClient {

    public static final int PORT = 30002;

    private static final FileClient instance = new FileClient();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "file-send");
        thread.setDaemon(true);
        return thread;
    });

    public static FileClient getInstance() {
        return instance;
    }

    /**
     * Connects on a background thread (onError when the peer cannot be reached). Once connected,
     * the file and its message are stored and the message posted on the main thread, after the
     * caller's current work; then the file is streamed with FileProgressEvents, and onSend or
     * onError is called from the background thread.
     */
    public void sendFileInfo(final String ip, final File file, final OnSendListener listener) {
        executor.execute(() -> {
            final Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(ip, PORT), TcpClient.TIMEOUT);
            } catch (IOException e) {
                close(socket);
                TcpClient.report(listener, false);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                String date = DateUtils.getDate();
                FileBean bean = new FileBean(file, file.length(), FileBean.STATE_TRANSFERRING, date);
                long id = FileManager.getInstance().saveFile(bean);
                MessageBean message = new MessageBean(IpHelper.getIpAddress(), ip, String.valueOf(id), date,
                        MessageBean.STATE_READ, MessageBean.TYPE_FILE);
                MessageManager.getInstance().saveMessage(message);
                EventBus.getDefault().post(message);
                executor.execute(() -> send(socket, ip, bean, id, listener));
            });
        });
    }

    private void send(Socket socket, String ip, FileBean bean, long id, OnSendListener listener) {
        String ownIp = IpHelper.getIpAddress();
        EventBus eventBus = EventBus.getDefault();
        File file = bean.getFile();
        boolean sent;
        try (Socket s = socket; InputStream in = new FileInputStream(file)) {
            long length = file.length();
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            out.writeUTF(file.getName());
            out.writeLong(length);
            long done = copy(in, out, length, progress -> eventBus.post(new FileProgressEvent(ownIp, ip, bean, progress)));
            out.flush();
            s.setSoTimeout(TcpClient.TIMEOUT);
            sent = done == length && s.getInputStream().read() == 1;
        } catch (IOException e) {
            sent = false;
        }
        FileManager.getInstance().setState(id, sent ? FileBean.STATE_SUCCESS : FileBean.STATE_FAILED);
        eventBus.post(new FileProgressEvent(ownIp, ip, bean, sent ? 100 : -1));
        TcpClient.report(listener, sent);
    }

    /**
     * Copies length bytes, passing on the percent done (below 100) each time it grows; returns the
     * bytes copied, fewer when the input ends early.
     */
    static long copy(InputStream in, OutputStream out, long length, IntConsumer progress) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastProgress = -1;
        int count;
        while (done < length && (count = in.read(buffer, 0, (int) Math.min(buffer.length, length - done))) > 0) {
            out.write(buffer, 0, count);
            done += count;
            int percent = (int) (done * 100 / length);
            if (percent != lastProgress && percent < 100) {
                lastProgress = percent;
                progress.accept(percent);
            }
        }
        return done;
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
