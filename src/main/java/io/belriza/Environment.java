package io.belriza;

/**
 * Backend settings per environment. The domain list is indexed by Route.domainIndex, so reordering
 * it sends routes to the wrong host.
 */
enum Environment {
    PRODUCTION(
            "sha256/0mu2BNq5tVqjwp/vrEM0Z3O6hv1af+MDUb+d8nUYSeo=",
            "https://affiliate.belriza.io",

            // IMPORTANT - Order is relevant since the index is used as the domain index
            "attribution.belriza.io",
            "user-events.belriza.io"
    ),
    SANDBOX(
            "sha256/iMQOU7U/NW8SHCGV5tJfIX6QisbXZh15CycmXR+Ds78=",
            "https://affiliate.marketing-sandbox.info",

            // IMPORTANT - Order is relevant, see above
            "attribution.marketing-sandbox.info",
            "user-events.marketing-sandbox.info"
    ),
    ;

    private final String pin;
    private final String affiliateDomain;
    private final String[] domains;

    Environment(String pin, String affiliateDomain, String... domains) {
        this.pin = pin;
        this.affiliateDomain = affiliateDomain;
        this.domains = domains;
    }

    String[] getDomains() {
        return domains;
    }

    /**
     * The system property io.belriza.server (e.g. http://127.0.0.1:8080), when set, takes the
     * place of "https://" + the route's domain, so tests and the example reach a local backend.
     */
    String getUrl(Environment.Route route) {
        final String server = System.getProperty("io.belriza.server");
        return (server != null ? server : "https://" + domains[route.domainIndex]) + route.path;
    }

    String getPin() {
        return pin;
    }

    String getAffiliateDomain() {
        return affiliateDomain;
    }

    /**
     * Each route names its path and which domain of the environment serves it. An index must stay
     * below the length of every environment's domain list.
     */
    enum Route {
        HEALTH("/health", 0),
        ATTRIBUTION("/v0/attribute", 0),
        TRACK_EVENT("/v0/track", 1),
        ;

        private final String path;
        private final int domainIndex;

        Route(String path, int domainIndex) {
            this.path = path;
            this.domainIndex = domainIndex;
        }
    }
}
