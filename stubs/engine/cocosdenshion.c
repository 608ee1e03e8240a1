void cocosdenshion_stand_in(void) {}
