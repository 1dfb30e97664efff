package com.belrevex.fastaccess.socketclient.common;

import com.belrevex.fataccess.socketcommon.vo.ChargeOrder;

/**
 * Receives each paid order that the pay-notify server pushes to HClient.
 */
public interface NofityCallback {
    void callback(ChargeOrder order);
}
