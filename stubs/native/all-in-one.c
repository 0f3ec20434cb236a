// Stands in for the uSDK native library all-in-one: the SDK classes here are Java, so it exports nothing.
