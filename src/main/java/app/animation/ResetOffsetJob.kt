package app.animation

// Collecting the state flow never completes normally.
internal suspend fun MapViewModel.resetOffsetJob(): Nothing = watchedState.collect(StateCollector(this, 9))
