/* Stand-in for libcocosdenshion.so, the engine's audio library: nothing of it is called from Java. */
void cocosdenshion_stand_in(void) {}
