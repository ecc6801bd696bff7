/*
 * Finds a reachable proxy by starting non-blocking TCP connects to every ip:port listed in bundled
 * resources and keeping the first one whose connect completes. A background thread resets state to
 * unchecked, drives the connects through one Selector, records the winner through setProxyAddress
 * or else marks the check done, and then closes every channel it opened. The lock, its condition
 * and the volatile state and proxyAddress fields let getProxyAddress answer at once while
 * awaitProxyAddress blocks until that thread signals. onCreate starts a check and registers a
 * listener that reruns it on network changes; onDestroy unregisters the listener.
 */
package com.galnotra.sdk;

import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ProxyIpChecker implements Lifecycle{

    //未检测
    public static final int STATE_UNCHECKED = 0x0;
    //已检测
    public static final int STATE_DETECTED = 0x01;
    public static final String TAG = "IPCheckHelper";

    /**
     * Reruns detection on every change that reports a current network and ignores a null
     * currentInfo. Each call starts a new thread, so runs can overlap, and the first address
     * recorded while the state is unchecked wins.
     */
    public final NetworkChangeHandler networkListener= new NetworkChangeHandler() {

        @Override
        public void onNetworkChanged(NetworkInfo preInfo, NetworkInfo currentInfo) {
            if(currentInfo != null){
                LLog.d(TAG, "network state changed...");
                startDetection();
            }
        }
    };

    /**
     * Returns the ip/port pair attached in checkConnect, but only for a key that reports connect
     * readiness and whose connect completes. Any other key, or a refused connect, gives null.
     */
    private Pair<String,Integer> readKeyPair(SelectionKey key){
        if(key != null && key.isConnectable()){
            try {
                // finishConnect completes the non-blocking connect; false means it is still
                // pending, and a refused or unreachable connect throws, which is logged and also
                // gives null.
                if(!((SocketChannel)key.channel()).finishConnect()){
                    return null;
                }
            } catch (IOException e) {
                LLog.w(TAG, "readKeyPair:", e);
                return null;
            }
            Object attach = key.attachment();
            // The attachment is the Pair passed to register in checkConnect, which is how the
            // completed channel maps back to its address.
            if(attach instanceof Pair<?,?>){
                return (Pair<String,Integer>)attach;
            }
        }
        return null;
    }

    /**
     * Both fields are written under the lock but read without it on the fast paths; volatile makes
     * those unlocked reads see the latest write. A rerun resets state but not proxyAddress, so an
     * earlier address stays visible until a new one is recorded.
     */
    public volatile Pair<String,Integer> proxyAddress;
    public volatile int state = STATE_UNCHECKED;

    public final Lock lock = new ReentrantLock();
    public final Condition detectedSignal = lock.newCondition();

    private void setProxyAddress(Pair<String,Integer> address){
        // Double-checked: the unlocked read skips the lock once a run has finished, and the
        // recheck under the lock lets only the first completed address of a run be stored and the
        // waiters be signalled once.
        if(state == STATE_UNCHECKED){
            lock.lock();
            try{
                if(state == STATE_UNCHECKED){
                    proxyAddress = address;
                    state = STATE_DETECTED;
                    //发送已检测到信号
                    detectedSignal.signalAll();
                    LLog.d(TAG, "proxy address detected, ip="+proxyAddress.first+", port="+proxyAddress.second);
                }
            }finally {
                lock.unlock();
            }
        }
    }

    private void checkConnect(Pair<String,Integer> address, Selector selector, List<SocketChannel> channels){
        // Skips null or empty hosts, negative ports, and calls made while DeviceUtils reports no
        // network info, so no channel is opened for them.
        if(selector != null && address != null && !TextUtils.isEmpty(address.first) && address.second >= 0 && DeviceUtils.getNetworkInfo(SdkContext.getInstance().getContext()) != null){
            try {
                // getByName may block this thread on a DNS lookup; an unknown host throws an
                // IOException, which is logged so the remaining addresses are still tried.
                InetSocketAddress socketAddress = new InetSocketAddress(
                        InetAddress.getByName(address.first), address.second);
                SocketChannel socketChannel = SocketChannel.open();
                // The channel goes into the list before configure, register or connect, so the
                // detection thread's finally block closes it even when a later step throws.
                if(channels != null){
                    channels.add(socketChannel);
                }
                socketChannel.configureBlocking(false);
                // Registration carries the address as the key's attachment, so readKeyPair can
                // report which candidate connected.
                socketChannel.register(selector, SelectionKey.OP_CONNECT, address);
                socketChannel.connect(socketAddress);
                LLog.d(TAG, "checking proxy address, ip="+address.first+", port="+address.second);
            } catch (IOException e) {
                LLog.w(TAG, "checkConnect:", e);
            }
        }
    }

    private void startDetection(){
        Thread detectionThread = new Thread(){
            @Override
            public void run() {
                // Resetting under the lock means any awaitProxyAddress call that arrives after
                // this point waits for this run's signal.
                lock.lock();
                try{
                    state = STATE_UNCHECKED;
                }finally {
                    lock.unlock();
                }
                //存放socket连接
                List<SocketChannel> channels = new ArrayList<SocketChannel>();
                //读取本地ip列表
                List<Pair<String,Integer>> ipList = readIpList();
                // With no candidates the run ends at once and waiters get whatever proxyAddress
                // already holds, which is null on a first run.
                if(ipList == null || ipList.isEmpty()){
                    markDetected();
                    return;
                }
                //使用多路复用选择器
                Selector selector = null;
                try{
                    //分配选择器
                    selector = Selector.open();
                    //提交Socket连接任务
                    for(Pair<String,Integer> address : ipList){
                        checkConnect(address, selector, channels);
                    }
                    //连接任务不为空，才执行后面
                    if(!channels.isEmpty()){
                        //循环检测是否连接成功
                        while(true){
                            //超时20秒
                            int n = selector.select(20 * 1000);
                            // A timeout with no ready key selects again while any candidate is
                            // pending. The loop ends only on a connectable key, a return, or an IOException.
                            if(n <= 0){
                                // Ends the run only when no channel remains registered with the
                                // selector.
                                if(selector.keys().isEmpty()){
                                    return;
                                }
                                continue;
                            }
                            Set<SelectionKey> keys = selector.selectedKeys();
                            Iterator<SelectionKey> itor = keys.iterator();
                            while(itor.hasNext()){
                                SelectionKey key = itor.next();
                                // The key is read before being removed from the selected set;
                                // removal is needed because select adds to that set but never
                                // clears it.
                                Pair<String,Integer> address = readKeyPair(key);
                                itor.remove();
                                if(address != null){
                                    // The first completed connect wins; returning runs the finally
                                    // block, which closes every channel including the winner, so
                                    // only the address is kept.
                                    setProxyAddress(address);
                                    return;
                                }
                            }
                        }
                    }
                }catch (IOException e){
                    LLog.w(TAG, "run:", e);
                }finally {
                    // A no-op when setProxyAddress already set the state; otherwise it wakes
                    // waiters after an empty run, an exception or a return from the loop, leaving
                    // proxyAddress untouched.
                    markDetected();
                    if(!channels.isEmpty()){
                        for(SocketChannel channel : channels){
                            if(channel != null) {
                                try {
                                    channel.close();
                                } catch (IOException e) {
                                    LLog.w(TAG, "run:", e);
                                }
                            }
                        }
                    }
                    if(selector != null){
                        try {
                            selector.close();
                        } catch (IOException e) {
                            LLog.w(TAG, "run:", e);
                        }
                    }
                }
            }
        };
        detectionThread.start();
    }

    /**
     * Same double-checked pattern as setProxyAddress, but it only flips the state and signals,
     * without touching proxyAddress.
     */
    private void markDetected(){
        //将状态标记为已检测
        if(state == STATE_UNCHECKED){
            lock.lock();
            try{
                if(state == STATE_UNCHECKED){
                    state = STATE_DETECTED;
                    //唤醒等待检测结果的线程
                    detectedSignal.signalAll();
                }
            }finally {
                lock.unlock();
            }
        }
    }

    /**
     * Builds the candidate list from line-based ip:port resources chosen by SDK mode. Develop and
     * debug each read their own raw file; otherwise an override asset is used when devHostEnabled
     * is set and the asset opens, or else the default raw list plus an optional extra asset.
     */
    private List<Pair<String,Integer>> readIpList(){
        List<Pair<String,Integer>> ipList = new ArrayList<Pair<String,Integer>>();
        InputStream in = null;
        InputStream in2 = null;
        BufferedReader reader = null;
        BufferedReader reader2 = null;
        String line = null;
        String[] strs = null;
        String ip = null;
        int port = 0;
        if(SdkContext.getInstance().isDevelop()){
            in = SdkContext.getInstance().getContext().getResources().openRawResource(R.raw.lilith_sdk_dev_ips);
        }else if(SdkContext.getInstance().isDebug()){
            in = SdkContext.getInstance().getContext().getResources().openRawResource(R.raw.lilith_sdk_debug_ips);
        }else{
            if(ActionNames.ApiEndpoints.devHostEnabled){
                try {
                    in = SdkContext.getInstance().getContext().getAssets().open("lilith_sdk_override_ips");
                } catch (IOException e) {
                    e.printStackTrace();
                    in = null;
                }
            }
            // The extra asset is opened only on this path, with no override in use, and its
            // entries are added to the list before the default ones.
            if(in == null) {
                in = SdkContext.getInstance().getContext().getResources().openRawResource(R.raw.lilith_sdk_ips);
                try {
                    in2 = SdkContext.getInstance().getContext().getAssets().open("lilith_sdk_add_ips");
                } catch (IOException e) {
                    e.printStackTrace();
                    in2 = null;
                }
            }
        }
        try{
            if(in2 != null){
                reader2 = new BufferedReader(new InputStreamReader(in2));
                while((line = reader2.readLine()) != null){
                    line = line.trim();
                    strs = line.split(":");
                    if(strs != null && strs.length >= 2){
                        ip = strs[0];
                        try {
                            port = Integer.parseInt(strs[1]);
                            ipList.add(new Pair<String,Integer>(ip, port));
                        } catch (NumberFormatException e) {
                            LLog.w(TAG, "parseIpList:", e);
                        }
                    }
                }
            }
            reader = new BufferedReader(new InputStreamReader(in));
            while((line = reader.readLine()) != null){
                line = line.trim();
                strs = line.split(":");
                if(strs != null && strs.length >= 2){
                    ip = strs[0];
                    try {
                        port = Integer.parseInt(strs[1]);
                        ipList.add(new Pair<String,Integer>(ip, port));
                    } catch (NumberFormatException e) {
                        LLog.w(TAG, "parseIpList:", e);
                    }
                }
            }
        }catch (IOException e) {
            LLog.w(TAG, "parseIpList:", e);
        }finally {
            // Closing each reader also closes the stream it wraps.
            if(reader != null){
                try{
                    reader.close();
                }catch(IOException e){
                    LLog.w(TAG, "parseIpList:", e);
                }
            }
            if(reader2 != null){
                try{
                    reader2.close();
                }catch(IOException e){
                    LLog.w(TAG, "parseIpList:", e);
                }
            }
        }

        return ipList;
    }

    /**
     * 获取代理服务器地址(ip和port)，如果尚未检测不会阻塞线程
     */
    public Pair<String,Integer> getProxyAddress(){
        // Returns a new Pair copied under the lock; null means no address has been recorded,
        // whatever the detection state.
        if(proxyAddress != null){
            lock.lock();
            try{
                return new Pair<String,Integer>(proxyAddress.first, proxyAddress.second);
            }finally {
                lock.unlock();
            }
        }else{
            return null;
        }
    }

    /**
     * 获取代理服务器地址(ip和port)，未检测时必须等待直到检测完毕
     */
    public Pair<String,Integer> awaitProxyAddress(){
        Pair<String,Integer> proxyAddress = null;
        lock.lock();
        try{
            // After waking, the method calls itself while still holding the reentrant lock and
            // checks the state again, so a spurious wakeup or a run that reset the state makes it
            // wait once more. Each nested call's finally releases one hold.
            if(state == STATE_UNCHECKED){
                //阻塞直到检测完毕
                detectedSignal.await();
                proxyAddress = awaitProxyAddress();
            }else if(this.proxyAddress != null){
                //已检测到代理ip
                proxyAddress = new Pair<String,Integer>(this.proxyAddress.first, this.proxyAddress.second);
            }
        }catch(InterruptedException e){
            // An interrupt while waiting is printed and the method returns null.
            e.printStackTrace();
        }finally{
            lock.unlock();
        }
        return proxyAddress;
    }

    @Override
    public void onCreate() {
        // Detection starts before the listener is registered, so the first check does not wait for
        // a network change.
        startDetection();
        //注册网络状态变化监听器，网络可用时重新检测代理地址
        SdkContext.getInstance().addListener(networkListener);
    }

    @Override
    public void onDestroy() {
        SdkContext.getInstance().removeListener(networkListener);
    }
}
