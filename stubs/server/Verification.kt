package stubs

internal val verificationRoutes = emptyList<Route>()
