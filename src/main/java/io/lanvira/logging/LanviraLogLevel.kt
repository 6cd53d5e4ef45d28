package io.lanvira.logging

enum class LanviraLogLevel { NONE, ERROR, INFO, VERBOSE }
