/*
 * Keeps one UDP socket, bound to local port 8888, for sending statistics messages and receiving
 * packets, through a lazily created shared instance. startUDPSocket binds the socket and starts a
 * receive thread that loops on a blocking receive and stamps lastReceiveTime. It also starts a
 * heartbeat that checks every 10 s whether nothing has arrived for 120 s, and if so stops and
 * restarts the socket. sendMessage builds a bracketed, pipe-separated record and sends it from a
 * thread pool to Api.udp_url on port 8888. The receive thread, the timer thread and the pool tasks
 * all share client, receivePacket and lastReceiveTime.
 */
package com.lantetia.tirisfirebasesdk.module.utils.socket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.utils.LocationManagerUtil;
import com.lantetia.tirisfirebasesdk.module.utils.NetUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * dec   统计使用的udp工具类
 **/
public class UDPSocket {
    private static final String TAG = "UDPSocket";
    /**
     * The pool holds availableProcessors times this many threads, e.g. 20 on a 4-core device.
     */
    private static final int POOL_SIZE = 5; // 单个CPU线程池大小
    /**
     * Shared instance, set once by getIntance and never reset.
     */
    static UDPSocket udpSocket;
    private ExecutorService mThreadPool;
    public static final int CLIENT_PORT = 8888;

    // UDP Client相关
    private DatagramSocket client;
    private DatagramPacket receivePacket;
    /**
     * BUFFER_LENGTH is a compile-time constant, so it is already 1024 here even though it is
     * declared below.
     */
    private byte[] receiveByte = new byte[BUFFER_LENGTH];
    private static final int BUFFER_LENGTH = 1024;
    private static final long HEARTBEAT_MESSAGE_DURATION = 10000;  // 发送心跳包数据的间隔，默认10s
    private static final long TIME_OUT = 120000;  // 超时时间，默认120s

    // 工作线程相关
    private Thread clientThread;
    private boolean isThreadRunning = false;
    private HeartbeatTimer timer;
    private Context mContext;
    /**
     * Time of the last received packet, or of the latest start or restart; the heartbeat compares
     * it with the current time.
     */
    private long lastReceiveTime = 0;

    /**
     * The first caller's context is kept for the life of the instance; later calls ignore their
     * argument.
     */
    public static UDPSocket getIntance(Context mContext) {
        if (udpSocket == null) {
            synchronized (UDPSocket.class) {
                if (udpSocket == null) {
                    udpSocket = new UDPSocket(mContext);
                }
            }
        }
        return udpSocket;
    }

    private UDPSocket() {
    }

    private UDPSocket(Context context) {
        mContext = context;
        int cpuNums = Runtime.getRuntime().availableProcessors();
        // 根据CPU数目初始化线程池
        mThreadPool = Executors.newFixedThreadPool(cpuNums * POOL_SIZE);
        lastReceiveTime = System.currentTimeMillis();

    }


    /*
      启动UDP接收线程
     */
    public void startUDPSocket() {
        // A second start while a socket is open does nothing, so the receive thread and heartbeat
        // are never duplicated.
        if (null != client) {
            return;
        }

        // If the port is already bound, a SocketException leaves client null. No thread or
        // heartbeat starts, and sendMessage then drops every message.
        try {
            // 绑定指定端口
            client = new DatagramSocket(CLIENT_PORT);
            // stopUDPSocket nulls the packet, so a restart wraps the same 1024-byte buffer in a
            // new packet.
            if (null == receivePacket) {
                receivePacket = new DatagramPacket(receiveByte, BUFFER_LENGTH);
            }
            startSocketThread();
            startHeartbeat();
        } catch (SocketException e) {
            e.printStackTrace();
            GCLogger.debug("========" + e.getMessage());
        }
    }

    /*
      启动接收子线程
     */
    private void startSocketThread() {
        clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                GCLogger.debug("clientThread is running...");
                receiveMessage();
            }
        });
        // The flag is set before start so that the loop in receiveMessage sees true on its first
        // check.
        isThreadRunning = true;
        clientThread.start();
    }

    /*
      心跳：超过TIME_OUT没有收到数据就重启socket
     */
    private void startHeartbeat() {
        // A new timer is made on every start, because stop exits the previous one.
        timer = new HeartbeatTimer();
        timer.setOnScheduleListener(new HeartbeatTimer.OnScheduleListener() {
            @Override
            public void onSchedule() {
                // Runs on the timer thread. If the last packet came at time t, a check at t+130 s
                // gives 130000 > 120000 and restarts the socket. Checks come every 10 s, so a
                // restart follows 120 to 130 s of silence.
                if (System.currentTimeMillis() - lastReceiveTime > TIME_OUT) {
                    // The thread is captured before stop, since startUDPSocket below replaces
                    // clientThread.
                    Thread oldThread = clientThread;
                    // This cancels the very timer running this task; the current run still
                    // finishes, and startUDPSocket below installs a fresh timer.
                    stopUDPSocket();
                    try {
                        // the old receive thread ends on the closed socket before a new one starts
                        oldThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Reset so that the new socket gets a full 120 s before the next restart.
                    lastReceiveTime = System.currentTimeMillis();
                    startUDPSocket();
                }
            }
        });
        timer.startTimer(HEARTBEAT_MESSAGE_DURATION, HEARTBEAT_MESSAGE_DURATION);
    }

    /*
      监听数据
     */
    private void receiveMessage() {

        // 如果没有停止接收线程就保持接收数据
        while (isThreadRunning) {
            try {
                // When client is null because of a concurrent stop, receive is skipped and the
                // loop goes on to the packet check.
                if (null != client) {
                    // 这是一个阻塞函数，只有当收到数据才会继续往下面运行
                    client.receive(receivePacket);
                }
                // Stamped after every pass through the try block, including passes where client
                // was null.
                lastReceiveTime = System.currentTimeMillis();
                Log.d(UDPSocket.TAG, "receive packet success...");
            } catch (IOException e) {
                Log.e(UDPSocket.TAG, "UDP数据包接收失败！线程停止");
                // Closing the socket in stop makes the blocked receive throw, landing here; stop
                // then runs again and break ends the thread. An I/O failure here also exits the
                // heartbeat, so no automatic restart follows.
                stopUDPSocket();
                e.printStackTrace();
                break;
            }
            // The packet may already have been nulled by stop; a zero-length datagram also goes to
            // the else branch.
            if (null != receivePacket && receivePacket.getLength() != 0) {
                // 解析接收到的消息
                String strReceive = new String(receivePacket.getData(), 0,
                        receivePacket.getLength());
                Log.d(UDPSocket.TAG,
                        strReceive + " from " + receivePacket.getAddress().getHostAddress() + ":"
                                + receivePacket.getPort());

                // 重置缓冲区长度，准备接收下一个包
                if (null != receivePacket) {
                    // receive shrinks the packet length to the datagram's size, e.g. 12 for a
                    // 12-byte packet. Without this reset, later packets longer than that would be
                    // cut short.
                    receivePacket.setLength(BUFFER_LENGTH);
                }
            } else {
                Log.e(UDPSocket.TAG, "无法接收UDP数据或者接收到的UDP数据为空");
            }
        }

    }

    /*
      关闭socket
     */
    public void stopUDPSocket() {
        // The flag goes false before the socket closes, so the loop exits after the receive that
        // the close unblocks throws.
        isThreadRunning = false;
        receivePacket = null;
        if (null != clientThread) {
            clientThread.interrupt();
        }
        if (null != client) {
            client.close();
            client = null;
        }
        if (null != timer) {
            timer.exit();
        }
    }


    /**
     * 向服务器发送消息
     */
    public void sendMessage(String actionType, int state, String msg) {
        StringBuffer stringBuffer = new StringBuffer();
        String status = "Start";
        // States 1, 2 and 3 map to Start, Success and Error; any other value keeps Start, and the
        // raw number is still written near the end.
        if (state == 1) {
            status = "Start";
        } else if (state == 2) {
            status = "Success";
        } else if (state == 3) {
            status = "Error";
        }
        // Message is actionType+status followed by a bracketed, pipe-separated list: advert id,
        // country, network state, language, app id, user id or "(null)", time, state, then msg if
        // non-empty.
        stringBuffer.append(actionType + status + "[").
                append(XCKConfigure.getIntance().getAdvertId()).append("|").//tag
                append(LocationManagerUtil.getIntance().getCountryZipCode(XCKConfigure.getIntance().getContext())).append("|").// 地区区号
                append(NetUtils.getNetworkState(XCKConfigure.getIntance().getContext())).append("|").// 网络类型
                append(LocationManagerUtil.getIntance().getLanguage(XCKConfigure.getIntance().getContext())).append("|").// 地区语言
                append(XCKConfigure.getIntance().getAppId()).append("|");//appid

        // TextUtils.isEmpty covers both null and empty, and either case is written as the literal
        // "(null)".
        if (!TextUtils.isEmpty(CommonParameter.getInstance().getUserID())) {
            stringBuffer.append(CommonParameter.getInstance().getUserID()).append("|");//UserID

        } else {
            stringBuffer.append("(null)").append("|");//UserID

        }

        stringBuffer.
                append(LocationManagerUtil.getIntance().getZonedDateTime()).append("|").//获取当前时间zone
                append(state);
        if (!TextUtils.isEmpty(msg)) {

            stringBuffer.append("|").append(msg);
        }

        stringBuffer.append("]");

        // The record is built even when no socket is open, and is only dropped here.
        if (null == client) {
            GCLogger.debug("client null");
            return;
        }

        final String sendMssage = stringBuffer.toString();
        // The socket is captured now, so a later restart cannot redirect this queued send.
        final DatagramSocket socket = client;

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The host lookup runs on a pool thread, never on the caller's thread.
                    InetAddress inetAddress = InetAddress.getByName(Api.udp_url);
                    DatagramPacket sendPacket = new DatagramPacket(sendMssage.getBytes(Charset.forName("UTF-8")), sendMssage.getBytes().length,
                            inetAddress, CLIENT_PORT);

                    // Sends on the socket taken when the message was queued; if stop closed it
                    // meanwhile, send throws an IOException, handled below.
                    socket.send(sendPacket);
                    GCLogger.debug("send mssage success " + sendMssage);

                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    GCLogger.debug("send mssage error" + e.getMessage());

                } catch (IOException e) {
                    e.printStackTrace();
                    GCLogger.debug("send mssage error" + e.getMessage());

                }
            }
        });
    }
}
