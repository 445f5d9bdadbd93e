/* Stand-in for the ChinaNetCenter authorisation SDK (cnc.cad.validsdk), proprietary and served by no registry. The licence check stays in force: its server cannot be reached, so validation fails. */
package cnc.cad.validsdk;

public class ValidParam {
    public final String sdkName;
    public final int sdkType;
    public final String appId;
    public final String authKey;

    public ValidParam(String sdkName, int sdkType, String appId, String authKey) {
        this.sdkName = sdkName;
        this.sdkType = sdkType;
        this.appId = appId;
        this.authKey = authKey;
    }
}
