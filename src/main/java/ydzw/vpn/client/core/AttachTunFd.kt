/*
 * Passes the raw integer descriptor of a tun ParcelFileDescriptor to core.attachTunFd.
 */
package ydzw.vpn.client.core

import android.os.ParcelFileDescriptor

internal fun VpnController.attachTunFd(fd: ParcelFileDescriptor) = core.attachTunFd(fd.fd)
