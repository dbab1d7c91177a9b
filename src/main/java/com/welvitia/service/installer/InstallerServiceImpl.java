package com.welvitia.service.installer;

public class InstallerServiceImpl implements InstallerService {
	@Override
	public void initialize() {
		// Initialization starts the daemon, and uninitialize cancels it.
		startDaemon();
	}

	@Override
	public void uninitialize() {
		cancel();
	}

	void startDaemon() {
	}

	void cancel() {
	}
}
