/* Stand-in for the Jovision CloudSEE player library libplay.so (not in the tree): loads, defines nothing, since the Java side is a stand-in too. */
