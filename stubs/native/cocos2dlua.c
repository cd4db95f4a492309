/* Stand-in for the Cocos2d-x engine's native library libcocos2dlua.so: the engine is not had here.
   ModernWar's static block loads it; this empty library lets that load succeed. */
