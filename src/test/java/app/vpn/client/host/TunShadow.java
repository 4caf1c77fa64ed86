package app.vpn.client.host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host part: the OS's TUN device. Robolectric has no kernel VPN, so establish() hands the service a
 * real descriptor on a scratch file in place of the TUN interface. The Builder's string forms of
 * addAddress/addRoute parse with Android's InetAddress.parseNumericAddress, which the JVM lacks;
 * here they parse with the JVM's InetAddress.
 */
@Implements(VpnService.Builder.class)
public class TunShadow {
    @RealObject private VpnService.Builder real;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefix) throws IOException {
        return real.addAddress(InetAddress.getByName(address), prefix);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefix) throws IOException {
        return real.addRoute(InetAddress.getByName(address), prefix);
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
