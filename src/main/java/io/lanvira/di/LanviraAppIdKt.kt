package io.lanvira.di
