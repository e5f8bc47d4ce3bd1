/*
 * Drives whole script runs through the Run button against instruments started inside the test JVM:
 * two loopback TCP listeners, and a pseudo-terminal that echoes bytes back.
 * startInstrumentsAndProgram writes three instrument definitions between Gui.prepare and
 * Gui.start, and the tests then share those instruments and the static echo, mute and pty fields.
 * run puts a script in the pane, clears the trace and output panels, clicks Run and polls until
 * the trace shows END RUN. Each test then checks the trace, the output panel, what an instrument
 * received, or the values left in the ScriptPanel variable maps.
 */
package nordadex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;

import com.fazecast.jSerialComm.SerialPort;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs scripts through the Run button against instruments on this machine:
 * a TCP echo, a TCP instrument that never answers, and an echo on a pty.
 */
class RunScriptTest {

    // a TCP instrument on 127.0.0.1 that records what it gets and, if it echoes, sends it back
    static class TcpInstrument extends Thread {
        /**
         * Bound to port 0, so the system picks a free port; the tests read it back through
         * getLocalPort when they build definitions and expected trace lines.
         */
        final ServerSocket server;
        /**
         * Written by every connection thread and read by the test thread, so each access locks on
         * this stream.
         */
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final boolean echo;
        /**
         * Counts accepted sockets, letting a test show that a script made no connection by
         * comparing the count before and after.
         */
        int connections = 0;

        TcpInstrument(boolean echo) throws Exception {
            this.echo = echo;
            // A backlog of 5 is enough for the handful of OPEN statements a test makes, and
            // binding to the loopback address keeps the listener off other interfaces.
            server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            // As a daemon thread, the accept loop cannot keep the JVM alive after the tests
            // finish.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Socket socket = server.accept();
                    connections++;
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    // Each connection gets its own reader thread so accept can take the next OPEN
                    // while an earlier socket is still open.
                    new Thread(() -> {
                        try {
                            // Reads and echoes one byte at a time, so an echoing instrument
                            // returns every byte it gets at once, terminator included, and the
                            // script's reply arrives without waiting for more input.
                            for (int b; (b = in.read()) != -1; ) {
                                synchronized (received) {
                                    received.write(b);
                                }
                                if (echo) {
                                    out.write(b);
                                }
                            }
                        } catch (Exception ex) {
                            // the script closed the instrument
                        }
                    }).start();
                }
            } catch (Exception ex) {
                // the test is over
            }
        }

        String received() {
            synchronized (received) {
                return received.toString();
            }
        }
    }

    static TcpInstrument echo;
    static TcpInstrument mute;
    static Process pty;

    /**
     * Builds the text of an instrument definition file with pace and timeout of 1, engage and
     * disengage strings turned off, and LF as both terminators. The connection lines are appended
     * last, and callers may replace parts of the result, as the Echo definition does to turn its
     * engage string on.
     */
    static String definition(String connection) {
        return "[Instrument]\nDescription = test instrument\nInstrumentPaceValue = 1\nInstrumentTimeOutValue = 1\n"
                + "EngageString =\nUseEngageString = 0\nDisengageString =\nUseDisengageString = 0\n"
                + "CommandTerminator = {LF}\nResponseTerminator = {LF}\nUseIEEE488 = 0\n" + connection;
    }

    @BeforeAll
    static void startInstrumentsAndProgram() throws Exception {
        Gui.prepare();
        echo = new TcpInstrument(true);
        mute = new TcpInstrument(false);
        // Only Echo sends an engage string, so its echo leaves REMOTE and LF waiting in the input
        // before any command is sent.
        Gui.instrument("Echo", definition("UseTCP = 1\nUseRS232 = 0\nIPAddress = 127.0.0.1\nIPPort = " + echo.server.getLocalPort() + "\n")
                .replace("EngageString =\nUseEngageString = 0", "EngageString = 'REMOTE'{LF}\nUseEngageString = 1"));
        Gui.instrument("Mute", definition("UseTCP = 1\nUseRS232 = 0\nIPAddress = 127.0.0.1\nIPPort = " + mute.server.getLocalPort() + "\n"));
        // ttyNDX is a name, not a device path; runsACommandOverRs232 maps it to the pty link
        // through ScriptPanel.activePorts.
        Gui.instrument("Serial", definition("UseTCP = 0\nUseRS232 = 1\nRS232Port = ttyNDX\nRS232Speed = 9600\nRS232Bits = 8\n"
                + "RS232Parity = NONE\nRS232Stops = 1\nRS232Handshake = NONE\n"));
        Gui.start();
    }

    @AfterAll
    static void stopInstruments() throws Exception {
        // Closing the server sockets makes accept throw, which ends both listener threads through
        // their catch.
        echo.server.close();
        mute.server.close();
        // pty stays null unless runsACommandOverRs232 started it, and this also stops it when that
        // test fails before its own destroy.
        if (pty != null) {
            pty.destroy();
        }
    }

    // puts the script in the script pane, presses Run and waits for the end of the run
    static String run(String script) throws Exception {
        start(script);
        Gui.waitFor(() -> Main.getTracePanel().getDisplayTextArea().getText().contains("END RUN"));
        return Gui.edt(() -> Main.getTracePanel().getDisplayTextArea().getText());
    }

    static void start(String script) throws Exception {
        Gui.edt(() -> {
            Main.getTracePanel().getDisplayTextArea().setText("");
            Main.getOutputPanel().getDisplayTextArea().setText("");
            Main.getScriptPanel().getScriptTextPane().setText(script);
            return null;
        });
        Gui.click(ScriptPanel.runButton);
    }

    static String variable(String name) {
        // Looks in the script's own variables first and falls back to the system variables such as
        // $RESULT_TXT; the name must be in one of the two maps.
        byte[] value = ScriptPanel.variables.containsKey(name) ? ScriptPanel.variables.get(name) : ScriptPanel.systemVariables.get(name);
        return new String(value);
    }

    @Test
    void runsEveryStatementAgainstATcpInstrument() throws Exception {
        // Echo is shared by several tests, so only the bytes received after this point are
        // compared.
        int before = echo.received().length();
        String trace = run("// reads a voltage\n"
                + "VAR $X\n"
                + "OPEN(Echo)\n"
                + "WAIT(1)\n"
                + "$X = COMMAND(Echo, T, 1, '12.5 VDC', S)\n"
                + "ECHO('volts: ' $X ' unit: ' $RESULT_TXT {59})\n"
                + "IF($RESULT_TXT == 'VDC')\n"
                + "OUTPUT('Voltage ' $X ' ' $RESULT_TXT {CR;LF})\n"
                + "ENDIF\n"
                + "IF($X != '12.5')\n"
                + "OUTPUT('skipped')\n"
                + "ENDIF\n"
                + "CLOSE(Echo)\n"
                + "STOP\n"
                + "OUTPUT('after stop')\n");

        // the echoed engage string waits in the input until the command clears it
        assertEquals("REMOTE\n12.5 VDC\n", echo.received().substring(before));
        // With the S flag the reply 12.5 VDC is split: the number goes to $X and the unit to
        // $RESULT_TXT.
        assertEquals("12.5", variable("$X"));
        assertEquals("VDC", variable("$RESULT_TXT"));
        // The output panel keeps the {CR;LF} terminator written as {CR}{LF}.
        assertEquals("Voltage 12.5 VDC{CR}{LF}", Main.getOutputPanel().getDisplayTextArea().getText());
        assertTrue(trace.contains("Engage string: 82 69 77 79 84 69 10"), trace);
        assertTrue(trace.contains("sending Command: 49 50 46 53 32 86 68 67 10"), trace);
        assertTrue(trace.contains("$X = 12.5\n") && trace.contains("$RESULT_TXT = VDC\n"), trace);
        assertTrue(trace.contains("volts: 12.5 unit: VDC;\n"), trace);
        // CLOSE logs the host, port and instrument name of the connection it closes.
        assertTrue(trace.contains("Closing 127.0.0.1:" + echo.server.getLocalPort() + " (Echo)"), trace);
        // The second IF is false because $X is 12.5, and STOP ends the run before the last OUTPUT.
        assertFalse(trace.contains("OUTPUT('skipped')") || trace.contains("after stop"), trace);
        assertTrue(trace.indexOf("14: ") < trace.indexOf("END RUN"), trace);
    }

    @Test
    void reportsEveryMistakeWithItsLineNumberAndSendsNothing() throws Exception {
        // No statement in this script may open a connection, since every mistake is found before
        // the run starts.
        int connections = echo.connections;
        String trace = run("VAR $X\n"
                + "VAR $X\n"
                + "VAR $1 bad\n"
                + "OPEN(Echo)\n"
                + "PRINT('x')\n"
                + "$Y = COMMAND(Echo, T, 1, '*IDN?', N)\n"
                + "WAIT(0)\n"
                + "ENDIF\n"
                + "$RESULT = 5\n"
                + "IF($X == )\n"
                + "ENDIF\n"
                + "IF($X == 'a')\n");

        assertTrue(trace.matches("(?s).*2: VAR \\$X\\s+variable already declared.*"), trace);
        assertTrue(trace.matches("(?s).*3: VAR \\$1 bad\\s+malformed variable name.*"), trace);
        assertTrue(trace.matches("(?s).*5: PRINT\\('x'\\)\\s+statement syntax error.*"), trace);
        // $Y is never declared, so the COMMAND is refused even though its instrument and arguments
        // are valid.
        assertTrue(trace.matches("(?s).*6: \\$Y = COMMAND.*?\\s+variable not declared.*"), trace);
        assertTrue(trace.matches("(?s).*7: WAIT\\(0\\)\\s+time value < 1.*"), trace);
        assertTrue(trace.matches("(?s).*8: ENDIF\\s+no preceding IF found.*"), trace);
        assertTrue(trace.matches("(?s).*9: \\$RESULT = 5\\s+statement syntax error.*"), trace);
        // An empty right-hand side is reported as malformed, and the next assertion checks that it
        // is not also reported as a syntax error.
        assertTrue(trace.matches("(?s).*10: IF\\(\\$X == \\)\\s+malformed statement.*"), trace);
        assertFalse(trace.matches("(?s).*10: IF\\(\\$X == \\)\\s+statement syntax error.*"), trace);
        assertTrue(trace.matches("(?s).*12: IF\\(\\$X == 'a'\\)\\s+no ENDIF found.*"), trace);
        assertTrue(trace.contains("Echo not closed before end of script"), trace);
        // Gives the listener time to accept a connection, if one had been attempted, before the
        // count is compared.
        Thread.sleep(200);
        assertEquals(connections, echo.connections);

        // a statement whose check fails on its own definition keeps the script from running
        Gui.instrument("Sparse", definition("UseTCP = 1\nUseRS232 = 0\nIPAddress = 127.0.0.1\nIPPort = " + mute.server.getLocalPort() + "\n")
                .replace("UseEngageString = 0\n", ""));
        trace = run("OPEN(Sparse)\nOUTPUT('ran')\n");
        assertTrue(trace.matches("(?s).*1: OPEN\\(Sparse\\)\\s+statement syntax error.*"), trace);
        // An empty output panel shows that OUTPUT('ran') never ran.
        assertEquals("", Main.getOutputPanel().getDisplayTextArea().getText());
    }

    @Test
    void aCommandWithoutReplyTimesOutAndStopsTheScript() throws Exception {
        // Mute records the command but never answers, so COMMAND waits for its timeout.
        String trace = run("VAR $X\nOPEN(Mute)\n$X = COMMAND(Mute, T, 1, 'READ?', N)\nOUTPUT('after timeout')\nCLOSE(Mute)\n");

        assertTrue(trace.contains("RESPONSE TIMEOUT"), trace);
        assertFalse(trace.contains("OUTPUT('after timeout')"), trace);
        // The timeout stops the script, yet the open instrument is still closed.
        assertTrue(trace.contains("Closing 127.0.0.1:" + mute.server.getLocalPort() + " (Mute)"), trace);
    }

    @Test
    void stoppingClosesTheInstrumentsStillOpen() throws Exception {
        String trace = run("OPEN(Echo)\nOPEN(Mute)\nCLOSE(Mute)\nSTOP\nCLOSE(Echo)\n");

        assertFalse(trace.contains("5: "), trace);
        assertTrue(trace.indexOf("Closing 127.0.0.1:" + echo.server.getLocalPort() + " (Echo)") > trace.indexOf("4: "), trace);
    }

    @Test
    void theStopButtonEndsARunningScript() throws Exception {
        long start = System.currentTimeMillis();
        // start is used rather than run because run would block until END RUN.
        start("WAIT(60)\nOUTPUT('after wait')\n");
        JButton stopButton = Gui.field(Main.getScriptPanel(), "stopButton");
        Gui.waitFor(stopButton::isShowing);
        // Gives the run time to reach WAIT before Stop is pressed.
        Thread.sleep(300);
        Gui.click(stopButton);
        Gui.waitFor(() -> Main.getTracePanel().getDisplayTextArea().getText().contains("END RUN"));

        // Well under the 60 waited for, so the stop ended the WAIT itself rather than the script
        // finishing.
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertFalse(Main.getTracePanel().getDisplayTextArea().getText().contains("OUTPUT('after wait')"));
    }

    @Test
    void runsACommandOverRs232() throws Exception {
        Path link = Gui.work.resolve("ttyNDX");
        // socat links a raw pty with echo off at the ttyNDX path and runs cat on its other side,
        // so every byte the serial port writes comes back as the reply.
        pty = new ProcessBuilder("socat", "PTY,link=" + link + ",raw,echo=0", "EXEC:cat").start();
        Gui.waitFor(() -> Files.exists(link));
        // Binds the port name used in the Serial definition to a SerialPort opened on the pty
        // link.
        ScriptPanel.activePorts.put("ttyNDX", SerialPort.getCommPort(link.toString()));

        String trace = run("VAR $R\nOPEN(Serial)\n$R = COMMAND(Serial, T, 1, '42 OHM', S)\nCLOSE(Serial)\n");

        assertTrue(trace.contains("Opening ttyNDX (Serial)"), trace);
        assertEquals("42", variable("$R"), trace);
        assertEquals("OHM", variable("$RESULT_TXT"), trace);
        assertTrue(trace.contains("Closing ttyNDX (Serial)"), trace);
        // The pty is stopped and awaited for up to five seconds so the link is gone before
        // stopInstruments runs.
        pty.destroy();
        pty.waitFor(5, TimeUnit.SECONDS);
    }
}
