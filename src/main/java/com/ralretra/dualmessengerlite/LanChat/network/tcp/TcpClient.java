package com.ralretra.dualmessengerlite.LanChat.network.tcp;

import android.util.Log;

import com.ralretra.dualmessengerlite.LanChat.callback.OnSendListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a text message to {@link #PORT} of a peer: an int length and the UTF-8 bytes. The peer
 * answers one byte (1) once it has stored the message.
 */
public class TcpClient {

    public static final int PORT = 30001;
    /**
     * Connect and answer timeout in milliseconds.
     */
    static final int TIMEOUT = 3000;

    private static final TcpClient instance = new TcpClient();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tcp-send");
        thread.setDaemon(true);
        return thread;
    });

    public static TcpClient getInstance() {
        return instance;
    }

    /**
     * Sends on a background thread, then calls the listener there: onSend once the peer has the
     * message, onError when it cannot be reached.
     */
    public void sendMessage(final String ip, final String text, final OnSendListener listener) {
        executor.execute(() -> {
            boolean sent;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(ip, PORT), TIMEOUT);
                socket.setSoTimeout(TIMEOUT);
                byte[] data = text.getBytes(StandardCharsets.UTF_8);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(data.length);
                out.write(data);
                out.flush();
                sent = socket.getInputStream().read() == 1;
            } catch (IOException e) {
                sent = false;
            }
            report(listener, sent);
        });
    }

    /**
     * Calls onSend or onError; a listener that throws is only logged, so the sending thread lives
     * on.
     */
    static void report(OnSendListener listener, boolean sent) {
        try {
            if (sent) {
                listener.onSend();
            } else {
                listener.onError();
            }
        } catch (RuntimeException e) {
            Log.e("TcpClient", "listener", e);
        }
    }
}
