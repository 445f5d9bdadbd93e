/*
 * Runs the system ping command with four packets against one host and copies its standard output,
 * line by line, into the shared result, followed by the elapsed time. Success means the command
 * exited with status 0. A failure to start or read ends in an error line and false, and the
 * process is always destroyed.
 */
package cn.ralvonex.light.network.diagnosis;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * ping 目标主机（系统 ping 命令，发 4 个包），把输出写入结果。
 */
public class PingTask extends NetDiagnosisTask {

    private static final int PING_COUNT = 4;

    private final String host;

    public PingTask(String host) {
        this.host = host;
    }

    @Override
    public boolean execInternal(StringBuilder sb) {
        markStart();
        sb.append("ping<").append(host).append(">:\n");
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(PING_COUNT), host});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            // Reached only after the output hit end of stream, so the wait returns once ping has
            // exited; the time printed covers the whole run.
            int exit = process.waitFor();
            sb.append("in ").append(getTimeLast()).append(" ms\n");
            return exit == 0;
        } catch (Exception e) {
            sb.append("ping error: ").append(e.getMessage()).append('\n');
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
