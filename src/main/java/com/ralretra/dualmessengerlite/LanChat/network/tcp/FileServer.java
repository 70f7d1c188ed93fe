package com.ralretra.dualmessengerlite.LanChat.network.tcp;

import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.LanChat.data.FileManager;
import com.ralretra.dualmessengerlite.LanChat.data.MessageManager;
import com.ralretra.dualmessengerlite.LanChat.data.beans.FileBean;
import com.ralretra.dualmessengerlite.LanChat.data.beans.MessageBean;
import com.ralretra.dualmessengerlite.LanChat.events.FileProgressEvent;
import com.ralretra.dualmessengerlite.LanChat.utils.DateUtils;
import com.ralretra.dualmessengerlite.LanChat.utils.IpHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Receives the files that {@link FileClient} sends, into the "lanchat" folder of the files dir:
 * stores the file and a pending file message, posts the message, then FileProgressEvents while
 * the bytes arrive, and marks the end.
 */
public class FileServer extends SocketServer {

    private static final FileServer instance = new FileServer();

    private FileServer() {
        super(FileClient.PORT);
    }

    public static FileServer getInstance() {
        return instance;
    }

    @Override
    protected void handle(Socket socket) throws IOException {
        socket.setSoTimeout(TcpClient.TIMEOUT * 5);
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        String name = new File(in.readUTF()).getName();
        long length = in.readLong();

        File dir = new File(App.getContext().getFilesDir(), "lanchat");
        dir.mkdirs();
        File file = new File(dir, name);
        if (file.exists())
            file = new File(dir, System.currentTimeMillis() + "_" + name);

        String ip = socket.getInetAddress().getHostAddress();
        String ownIp = IpHelper.getIpAddress();
        String date = DateUtils.getDate();
        FileBean bean = new FileBean(file, length, FileBean.STATE_TRANSFERRING, date);
        FileManager fileManager = FileManager.getInstance();
        long id = fileManager.saveFile(bean);
        MessageBean message = new MessageBean(ip, ownIp, String.valueOf(id), date,
                MessageBean.STATE_PENDING, MessageBean.TYPE_FILE);
        MessageManager.getInstance().saveMessage(message);
        EventBus eventBus = EventBus.getDefault();
        eventBus.post(message);

        long done = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            done = FileClient.copy(in, out, length, progress -> eventBus.post(new FileProgressEvent(ip, ownIp, bean, progress)));
        } finally {
            boolean received = done == length;
            fileManager.setState(id, received ? FileBean.STATE_SUCCESS : FileBean.STATE_FAILED);
            eventBus.post(new FileProgressEvent(ip, ownIp, bean, received ? 100 : -1));
        }
        socket.getOutputStream().write(1);
        socket.getOutputStream().flush();
    }
}
