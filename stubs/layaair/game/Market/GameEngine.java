// Stand-in for the LayaAir engine (layaair.game.Market.GameEngine): shows a placeholder view instead of running the game.
package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private static final String TAG = "GameEngine";
    private Context mContext;
    private IPluginRuntimeProxy mProxy;
    private Map<String, String> mOptions = new HashMap<>();
    private View mView;

    public GameEngine(Context context) {
        mContext = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        mOptions.put(key, value);
    }

    /**
     * Builds the placeholder view: the game's URL on a solid background.
     */
    @Override
    public void game_plugin_init(int threadMode) {
        Log.i(TAG, "init, cache dir " + mProxy.laya_get_value("CacheDir") + ", options " + mOptions);
        TextView view = new TextView(mContext);
        view.setBackgroundColor(Color.rgb(24, 32, 64));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText("Game: " + mOptions.get("gameUrl"));
        mView = view;
    }

    @Override
    public View game_plugin_get_view() {
        return mView;
    }

    @Override
    public void game_plugin_onResume() {
        Log.i(TAG, "onResume");
    }

    @Override
    public void game_plugin_onPause() {
        Log.i(TAG, "onPause");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.i(TAG, "onDestroy");
    }
}
