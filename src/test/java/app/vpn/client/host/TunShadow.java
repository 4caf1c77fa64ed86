package app.vpn.client.host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: the OS's TUN device. Robolectric has no kernel VPN, so establish() hands the service a
 * real descriptor on a scratch file in place of the TUN interface.
 */
@Implements(VpnService.Builder.class)
public class TunShadow {
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
