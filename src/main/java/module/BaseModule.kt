package module

/** The graph's shared, context-free pieces. */
class BaseModule
