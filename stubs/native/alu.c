/* Stand-in for the Jovision CloudSEE player library libalu.so (not in the tree): loads, defines nothing, since the Java side is a stand-in too. */
