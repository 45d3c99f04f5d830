/*
 * Part of the backend stand-in (see Backend): every area's endpoints, asked in this order.
 */
package com.lannoren.appmakerstorenative.backend;

import java.util.Arrays;
import java.util.List;

final class Endpoints {

    /**
     * Each area adds one line above CoreEndpoints: its own Endpoint class (an area's endpoint is asked
     * before the core ones, so it may also answer a core path for its own gadgets). Images last: they
     * answer any image path on any host.
     */
    static final List<Endpoint> ALL = Arrays.asList(
            new ContentEndpoints(),
            new PushEndpoints(),
            new TakeAwayEndpoints(),
            new EventsEndpoints(),
            new AccountEndpoints(),
            new NewsfeedEndpoints(),
            new MediaEndpoints(),
            new NotificatorEndpoints(),
            new FormsEndpoints(),
            new CoreEndpoints(),
            new Images()
    );

    private Endpoints() {
    }
}
