/*
 * Runs a background loop that reads packets from a PacketSource and splits each one into
 * consecutive commands. Each command is parsed at the current offset, tagged with type 3 and
 * handed to AppState.handleCommand. The loop never ends: with a source it sleeps 40 ms after each
 * poll, and without one it only yields.
 */
package unnamed;

public final class UdpReceiverThread extends Thread {
    public PacketSource source;

    public UdpReceiverThread(PacketSource source) {
        this.source = source;
    }

    public final void run() {
        AppState.log("START THREAD UDP");

        while(true) {
            if (this.source != null) {
                byte[] packet;
                if ((packet = this.source.receive()) != null) {
                    int length = packet.length;
                    long startTime = System.currentTimeMillis();
                    int commandCount = 0;

                    // Stops at the end of the packet or at a zero byte where the next command
                    // would start. Each parse returns the bytes consumed, which moves the offset
                    // forward.
                    for(int offset = 0; offset < length && packet[offset] != 0; ++commandCount) {
                        CommandParser command = new CommandParser();
                        int consumed = command.parse(packet, offset);
                        command.prepare();
                        offset += consumed;
                        // Set after parse and prepare, so this value wins over anything they set.
                        command.type = 3;
                        AppState.handleCommand(command);
                    }

                    // Logs the command count and the milliseconds spent on this packet.
                    if (Config.debug) {
                        AppState.log("find " + commandCount + " cmd. Process time = " + (System.currentTimeMillis() - startTime));
                    }
                }

                Timer.sleepMs(40);
                yield();
            }

            // With no source, this yield is all the loop does.
            yield();
        }
    }
}
