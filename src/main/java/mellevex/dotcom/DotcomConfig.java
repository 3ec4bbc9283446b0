package mellevex.dotcom;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

public class DotcomConfig {
    /** This system's id: SysId of $CONF/self.rec. */
    public static String selfId() {
        // Null when self.rec or its SysId key is missing.
        return IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "SysId");
    }
}
