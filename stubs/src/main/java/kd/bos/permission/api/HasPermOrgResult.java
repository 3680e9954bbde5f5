// Stand-in for the platform's permission answer: the orgs a user holds a permission in.
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {

    private final List<Long> orgs;

    public HasPermOrgResult(List<Long> orgs) {
        this.orgs = orgs;
    }

    public List<Long> getHasPermOrgs() {
        return orgs;
    }
}
