/*
 * Renders the peer list as RecyclerView rows, one PeerInfo per row. submit hands a new list to
 * ListAdapter, which diffs it against the current one off the main thread using DIFF and updates
 * only changed rows. onBindViewHolder copies each PeerInfo's text fields into the row and chooses
 * colors from the local flag and the route value.
 */
package ydzw.vpn.client.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.vpn.client.R
import ydzw.vpn.client.core.PeerInfo
import ydzw.vpn.client.databinding.ItemPeerBinding

/**
 * 节点列表适配器（RecyclerView）
 */
class PeerAdapter : ListAdapter<PeerInfo, PeerAdapter.VH>(DIFF) {

    inner class VH(val binding: ItemPeerBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<PeerInfo>() {
            // A row is the same item when IP, hostname and local flag all match, so a peer whose
            // hostname changes is treated as removed and re-added rather than updated.
            override fun areItemsTheSame(oldItem: PeerInfo, newItem: PeerInfo) =
                oldItem.ipv4 == newItem.ipv4 && oldItem.hostname == newItem.hostname && oldItem.isLocal == newItem.isLocal
            // Any other field difference, judged by PeerInfo's equals, rebinds the row in place.
            override fun areContentsTheSame(oldItem: PeerInfo, newItem: PeerInfo) = oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemPeerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val p = getItem(position)
        val ctx = holder.binding.root.context
        holder.binding.apply {
            // IP + 主机名
            tvPeerIp.text = p.ipv4.ifBlank { "-" }
            tvPeerHost.text = when {
                // The local device gets a "（本机）" suffix and muted color; blank hostnames show "-"
                // either way.
                p.isLocal -> "${p.hostname.ifBlank { "-" }}（本机）"
                else      -> p.hostname.ifBlank { "-" }
            }
            tvPeerHost.setTextColor(
                ContextCompat.getColor(ctx, if (p.isLocal) R.color.muted else R.color.text)
            )

            // 链路 + 协议 + 时延
            tvPeerRoute.text = p.route
            // "p2p" is blue, "中继" is orange, and any other route text is muted.
            tvPeerRoute.setTextColor(
                ContextCompat.getColor(
                    ctx, when (p.route) {
                        "p2p"  -> R.color.blue
                        "中继" -> R.color.orange
                        else   -> R.color.muted
                    }
                )
            )
            tvPeerProto.text = p.proto
            tvPeerLatency.text = p.latency

            // 上传速率 + 下载速率 + 丢包率 + NAT
            tvPeerUpload.text = p.upRate
            tvPeerDownload.text = p.downRate

            tvPeerLoss.text = p.loss

            tvPeerNat.text = p.nat

            // 累计流量（双行）
            tvPeerTraffic.text = "↓${p.rx}\n↑${p.tx}"
        }
    }

    /**
     * Passes the list straight to submitList, so passing the same list instance again is treated
     * as no change.
     */
    fun submit(list: List<PeerInfo>) = submitList(list)
}
