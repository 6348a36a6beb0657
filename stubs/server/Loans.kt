package stubs

internal val loanRoutes = emptyList<Route>()
