/*
 * Runs network diagnostics on a list of URLs: for each URL, a DNS lookup and then a traceroute,
 * with every output line collected into one text list. Traceroute first copies a bundled
 * executable into the app's files directory and runs it, and falls back to pings with rising TTL
 * when there is no Context or the copy fails. Every command goes through runCommand, which needs
 * the handler built in onCreate to schedule a kill after a timeout. So diagnose belongs between
 * onCreate and onDestroy, and off the handler thread, because it blocks while reading process
 * output.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * {@link NetDiagnoser} is used to do some diagnostics work such as traceroute
 *
 */

public class NetDiagnoser implements Lifecycle {

    /**
     * Both fields stay null until onCreate runs; while handler is null, runCommand returns at once
     * and adds nothing.
     */
    public HandlerThread handlerThread = null;
    public Handler handler = null;

    /**
     * Merges stderr into stdout so a single reader sees all output; an empty or null array gives
     * null.
     */
    private Process startProcess(String[] cmdArray) throws IOException {
        if (cmdArray == null || cmdArray.length == 0) {
            return null;
        }

        return new ProcessBuilder(cmdArray)
                .redirectErrorStream(true)
                .directory(null)
                .start();
    }

    /**
     * traceroute to the url specified
     *
     * @param url the url to be traceroute to
     * @return a list of result strings
     */
    private List<String> traceroute(Context context, String url) {
        // An empty url gives an empty list; a url that cannot be resolved gives a single
        // unreachable line.
        List<String> traceList = new ArrayList<>();
        if (TextUtils.isEmpty(url)) {
            return traceList;
        }

        String host = null;
        try {
            URL uri = new URL(url);
            host = ActionNames.ApiEndpoints.resolveHostAddress(uri);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(host)) {
            traceList.add(url + " is unreachable or not in url format");
            return traceList;
        }

        int tracerouteResId = R.raw.traceroute;

        if (context != null) {
            File excutableFile = new File(context.getFilesDir(), "traceroute");
            // The raw resource is copied on every call, and the file is made executable and run
            // only if the copy succeeds.
            if (FileUtil.copyRawResourceToFile(context, tracerouteResId, excutableFile)) {
                runCommand("chmod 700 " + excutableFile.getPath(), traceList, 5000);
                // A kill is scheduled after 30000 ms, so a slow trace returns only the hops read
                // before that point.
                runCommand(excutableFile.getPath() + " " + "-n" + " " + "-N" + " " + "16" + " " + "-w" + " " + "5" + " " + "-m" + " " + "10" + " " + "-q" + " " + "3" + " " + host, traceList, 30000);
                // The header is inserted at index 0 after the run so that it comes before the
                // output lines.
                traceList.add(0, "tracerouting with excutable file to " + url);
                return traceList;
            }
        }

        // Reached with no Context or after a failed copy; if the pings produce nothing, no lines
        // are added and the result can be empty.
        List<String> pingList = tracerouteByPing(host);
        if (pingList != null && !pingList.isEmpty()) {
            traceList.add("Copy executable file failed, start traceroute with ping");
            traceList.addAll(pingList);
        }

        return traceList;
    }

    /**
     * Gives a header line followed by one entry per resolved address, or a single unreachable line
     * when the url is malformed or resolves to nothing.
     */
    private List<String> dnsLookup(String url) {
        List<String> lookupList = new ArrayList<>();
        if (TextUtils.isEmpty(url)) {
            return lookupList;
        }

        List<String> ipList = null;
        try {
            URL uri = new URL(url);
            ipList = ActionNames.ApiEndpoints.resolveAllAddresses(uri);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (ipList == null || ipList.isEmpty()) {
            lookupList.add(url + " is unreachable or not in url format");
        } else {
            lookupList.add("DNS looking up to " + url);
            lookupList.addAll(ipList);
        }
        return lookupList;
    }

    /**
     * Sends three pings with the given TTL and kills them after 5000 ms; a TTL of zero or less, or
     * an empty address, gives an empty list.
     */
    private List<String> pingOnce(String address, int ttl) {
        List<String> pingList = new ArrayList<>();
        if (ttl > 0 && !TextUtils.isEmpty(address)) {
            runCommand("ping -c 3" + " -t " + ttl + " " + address, pingList, 5000);
        }
        return pingList;
    }

    /**
     * Blocks the calling thread while reading the process output. Each nonempty line is stored
     * with the milliseconds since start appended, so a line read 1200 ms in becomes "line
     * time:1200ms". With a null container, the output is not read and the call waits for the
     * process to exit instead.
     */
    private void runCommand(final String cmd, List<String> container, long timeoutInMs) {
        if (TextUtils.isEmpty(cmd) || handler == null || timeoutInMs < 0) {
            return;
        }

        try {
            long startTime = SystemClock.uptimeMillis();

            // The kill is posted to the handler thread so it can fire while this thread is blocked
            // in readLine; destroying the process ends the stream, and with it the loop.
            final Process proc = createProcess(cmd);

            // kill the process once the timeout elapses
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (proc != null) {
                        try {
                            proc.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, timeoutInMs);

            if (container != null) {
                InputStream inputStream = proc.getInputStream();
                BufferedReader stdEvent = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = stdEvent.readLine()) != null) {
                    if (!TextUtils.isEmpty(line)) {
                        container.add(line + " time:" + (SystemClock.uptimeMillis() - startTime) + "ms");
                    }
                }

                stdEvent.close();
            } else {
                proc.waitFor();
            }

            // Destroys the process once its output has ended, so a process that closed its stream
            // early does not stay running.
            if (proc != null) {
                try {
                    proc.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on whitespace with no quoting, so an argument that contains spaces becomes two
     * arguments; the command runs directly, not through a shell.
     */
    private Process createProcess(String cmd) throws IOException {
        if (cmd == null || cmd.isEmpty()) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(cmd);
        String[] cmdarray = new String[st.countTokens()];

        for (int i = 0; st.hasMoreTokens(); i++) {
            cmdarray[i] = st.nextToken();
        }

        return startProcess(cmdarray);
    }

    /**
     * Pings with TTL 1 through 10 and stops at the first TTL that gives no output; each block is
     * preceded by a blank line and a header. For example, if TTLs 1 to 3 give output and 4 gives
     * none, three blocks are returned.
     */
    private List<String> tracerouteByPing(String url) {
        List<String> traceList = new ArrayList<>();
        if (TextUtils.isEmpty(url)) {
            return traceList;
        }

        int cur = 1;
        while (cur <= 10) {
            List<String> list = pingOnce(url, cur);
            if (!list.isEmpty()) {
                traceList.add("");
                traceList.add("Ping " + url + " with ttl " + cur);
                traceList.addAll(list);
                ++cur;
            } else {
                break;
            }
        }

        return traceList;
    }

    /**
     * diagnose the domains to get net work info with dns lookup and traceroute
     *
     * @param domains domains to be diagnosed
     * @return the result list
     */
    public List<String> diagnose(Context context, List<URL> domains) {
        // Each non-null URL adds a header, its DNS lines, its trace lines and a blank separator;
        // null entries are skipped, and a null or empty list gives an empty result.
        List<String> result = new ArrayList<>();
        if (domains == null || domains.isEmpty()) {
            return result;
        }

        for (URL domain : domains) {
            if (domain == null) {
                continue;
            }

            result.add("Diagnosing address " + domain.toString());
            List<String> ips = dnsLookup(domain.toString());
            if (ips != null) {
                result.addAll(ips);
            }

            List<String> traceRoutes = traceroute(context, domain.toString());
            if (traceRoutes != null) {
                result.addAll(traceRoutes);
            }

            result.add("");
        }

        return result;
    }

    @Override
    public void onCreate() {
        handlerThread = new HandlerThread("example_sdk_net_diagnose_process_manage");
        handlerThread.start();
        // The handler is tied to this thread's looper, so timeout kills run here and not on the
        // thread reading output.
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        if (handlerThread != null) {
            // quit discards any timeout kills that are still pending.
            handlerThread.quit();
        }
    }
}
