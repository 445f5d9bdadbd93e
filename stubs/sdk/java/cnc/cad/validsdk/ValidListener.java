/* Stand-in for the ChinaNetCenter authorisation SDK (cnc.cad.validsdk), proprietary and served by no registry. The licence check stays in force: its server cannot be reached, so validation fails. */
package cnc.cad.validsdk;

public interface ValidListener {
    void onError(int errCode, String msg);

    void onInfo(int infoCode, String msg);

    void onComplete(int cnt, String status);
}
