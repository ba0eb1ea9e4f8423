package weltatra.superniu.android.sdk.channel;

public class ChannelManager {
	public static WeltatraChannelHelper getInstance() {
		return WeltatraChannelHelper.getInstance();
	}
}
