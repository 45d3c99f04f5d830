/*
 * Part of the backend stand-in (see Backend): one area's endpoints. Register an implementation in Endpoints.ALL.
 */
package com.lannoren.appmakerstorenative.backend;

import java.io.IOException;

public interface Endpoint {

    /**
     * Answers the call and returns true when it is one of this area's endpoints (match it with
     * call.api(...) or call.match(...)); returns false to leave it to the others. Calls are handled one
     * at a time, so the data can be read and changed freely here.
     */
    boolean handle(Call call) throws IOException;
}
