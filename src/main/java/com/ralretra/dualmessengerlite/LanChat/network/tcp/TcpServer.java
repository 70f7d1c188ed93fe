package com.ralretra.dualmessengerlite.LanChat.network.tcp;

import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.LanChat.data.MessageManager;
import com.ralretra.dualmessengerlite.LanChat.data.beans.MessageBean;
import com.ralretra.dualmessengerlite.LanChat.utils.DateUtils;
import com.ralretra.dualmessengerlite.LanChat.utils.IpHelper;
import com.ralretra.dualmessengerlite.LanChat.utils.NotificationHelper;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Receives the text messages that {@link TcpClient} sends: stores each as pending, posts it and
 * shows a notification.
 */
public class TcpServer extends SocketServer {

    private static final TcpServer instance = new TcpServer();

    private TcpServer() {
        super(TcpClient.PORT);
    }

    public static TcpServer getInstance() {
        return instance;
    }

    @Override
    protected void handle(Socket socket) throws IOException {
        socket.setSoTimeout(TcpClient.TIMEOUT);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        String text = new String(data, StandardCharsets.UTF_8);
        String ip = socket.getInetAddress().getHostAddress();

        MessageBean bean = new MessageBean(ip, IpHelper.getIpAddress(), text, DateUtils.getDate(),
                MessageBean.STATE_PENDING, MessageBean.TYPE_TEXT);
        MessageManager.getInstance().saveMessage(bean);
        EventBus.getDefault().post(bean);
        NotificationHelper.get().notify(App.getContext().getString(R.string.lanchat_new_message, ip), text);

        socket.getOutputStream().write(1);
        socket.getOutputStream().flush();
    }
}
