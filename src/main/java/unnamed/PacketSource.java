package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

/**
 * The datagram connection to the game server. The server sends its commands to the clients that
 * have said hello.
 */
public class PacketSource {
    private static final byte[] HELLO = {'h', 'e', 'l', 'l', 'o', '\n'};
    private final DatagramConnection connection;

    public PacketSource(String address) throws IOException {
        // The address must name a datagram connection, or the cast throws ClassCastException.
        this.connection = (DatagramConnection)Connector.open(address);
        // The server sends only to clients that have said hello, so this runs before any receive.
        this.sendHello();
    }

    public final void sendHello() {
        try {
            this.connection.send(this.connection.newDatagram(HELLO, HELLO.length));
        } catch (IOException e) {
            // A failed hello is only logged; sendHello can simply be called again.
            AppState.log("hello: " + e);
        }
    }

    /**
     * Waits for the next packet and returns its bytes; null when the connection fails.
     */
    public byte[] receive() {
        try {
            // The buffer takes the largest datagram the connection allows.
            Datagram datagram = this.connection.newDatagram(this.connection.getMaximumLength());
            this.connection.receive(datagram);
            byte[] packet = new byte[datagram.getLength()];
            // Only the received bytes are copied, starting at the datagram's offset.
            System.arraycopy(datagram.getData(), datagram.getOffset(), packet, 0, packet.length);
            return packet;
        } catch (IOException e) {
            // Callers must treat null as a failed connection, not as an empty packet.
            return null;
        }
    }
}
