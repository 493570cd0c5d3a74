// Stand-in for the IVE offerwall SDK, which no registry here serves: the look of the offerwall.
package kr.ive.offerwall_sdk;

public class IveOfferwallStyle {
    String mType;

    public void setType(String type) {
        mType = type;
    }
}
