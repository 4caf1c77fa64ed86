/*
 * Tries to start the core up to three times, rebuilding the TOML config for each attempt, and
 * returns success with the last error text.
 */
package ydzw.vpn.client.core

// 核心启动：最多尝试 3 次，返回是否成功及最后一次错误
internal suspend fun VpnController.startCoreOnceAttempts(): Pair<Boolean, String> {
      var lastErr = ""
      for (i in 0 until 3) {
          val cfgText = config.buildToml()
         if (core.startJni(cfgText)) return true to ""
         lastErr = core.lastError
          // Blocks the thread for 300 ms after each failed attempt, including the third.
          Thread.sleep(300)
      }
      return false to lastErr
  }
