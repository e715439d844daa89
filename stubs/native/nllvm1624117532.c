/*
 * Stand-in for the ESSC SDK's native library (libnllvm1624117532.so), which MDescc loads by name.
 * The SDK code in this project calls none of its functions, so the library is empty.
 */
int nllvm1624117532_loaded;
