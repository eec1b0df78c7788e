// Stand-in for the LayaAir engine's settings (layaair.game.config.config): config.ini read as Properties.
package layaair.game.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class config {
    private static config _ins;
    private Properties mProperties = new Properties();
    /**
     * CheckNetwork=1 in config.ini: MainActivity checks the network before the update check.
     */
    public boolean m_bCheckNetwork = false;

    public static config GetInstance() {
        if (_ins == null) {
            _ins = new config();
        }

        return _ins;
    }

    public void init(InputStream in) {
        try {
            mProperties.load(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        m_bCheckNetwork = "1".equals(getProperty("CheckNetwork", "0"));
    }

    public String getProperty(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }
}
