/*
 * Binds a message handler to one AlipayHelper instance. Every message it receives is ignored.
 */
package scriptAPI.extAPI;

import android.os.Handler;
import android.os.Message;

class PayResultHandler extends Handler {
    final AlipayHelper owner;

    PayResultHandler(AlipayHelper host) {
        owner = host;
    }

    @Override
    public void handleMessage(Message message) {}
}
