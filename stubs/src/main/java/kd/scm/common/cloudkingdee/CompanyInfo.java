// Stand-in for the shared company-information record: a company's social credit code.
package kd.scm.common.cloudkingdee;

public class CompanyInfo {
    private final String socialCreditCode;

    public CompanyInfo(String socialCreditCode) {
        this.socialCreditCode = socialCreditCode;
    }

    public String getSocialCreditCode() {
        return socialCreditCode;
    }
}
