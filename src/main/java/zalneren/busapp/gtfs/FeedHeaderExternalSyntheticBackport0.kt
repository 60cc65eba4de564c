package zalneren.busapp.gtfs
