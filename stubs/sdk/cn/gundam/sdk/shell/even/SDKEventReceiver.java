// Stand-in for the UC game SDK's event receiver base class: UCGameSdk delivers each event to the
// receiver's methods marked @Subscribe with that event number.
package cn.gundam.sdk.shell.even;

public class SDKEventReceiver {
}
