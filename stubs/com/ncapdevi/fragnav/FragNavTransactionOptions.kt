// Stand-in for the FragNav library (not served): the animations of its transactions.
package com.ncapdevi.fragnav

class FragNavTransactionOptions private constructor(
    val enterAnimation: Int,
    val exitAnimation: Int,
    val popEnterAnimation: Int,
    val popExitAnimation: Int
) {
    class Builder {
        private var animations = IntArray(4)

        fun customAnimations(enter: Int, exit: Int, popEnter: Int, popExit: Int): Builder {
            animations = intArrayOf(enter, exit, popEnter, popExit)
            return this
        }

        fun build() = FragNavTransactionOptions(animations[0], animations[1], animations[2], animations[3])
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
