/*
 * Coordinates sign-in, the current user, the friends list, hiscore and achievement sync between a
 * SocialClient, its Backend and local stores. The constructor registers signInListener with the
 * client, so the client's events drive the flow: onSignedIn resolves the user and calls
 * loadSession, which moves state to SIGNED_IN, and onPublishNotified reconciles the cached hiscore
 * and unlocked achievements with the server. The state field holds one of the State constants and
 * is changed by signIn, signOut, the failure handler and loadSession. Achievement unlocks go to
 * the CacheStore first and reach the backend only when connected and publishing is allowed.
 */
package com.game.common.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.game.framework.social.achievements.AchievementEntry;
import com.studio.game.social.sync.Record;

public final class Leaderboards {
	
	/**
	 * State values are plain ints starting at 1; values() returns a copy so callers cannot alter
	 * the shared array.
	 */
	public static final class State {
		 public static final int NONE = 1;
		 public static final int SIGNING_IN = 2;
		 public static final int SIGNED_IN = 3;
		 public static final int SIGNING_OUT = 4;
		 public static final int SIGNED_OUT = 5;
		 public static final int FAILED = 6;
		
		 private static final int[] VALUES = new int[] {
			NONE, SIGNING_IN, SIGNED_IN, SIGNING_OUT,
			SIGNED_OUT, FAILED
		 };
		 
		 protected State() {}
		 
		 public static int[] values() {
			 return VALUES.clone();
		 }
	}
	
	public static interface UserStore {
		void setSignedIn(boolean signedIn);
		void setUser(SocialUser user);
		SocialUser getUser();
		boolean isSignedIn();
		String getSessionId();
	}
	
	public static interface StatusListener {
		void onSuccess();
		void onError(String error);
		void onWarning();
	}
	
	public static interface CacheStore {
		void setCachedScore(int score);
		boolean hasAchievement(String id);
		boolean storeAchievementProgress(String achId, int steps, int progress);
		void addAchievement(String achId);
		int getCachedScore();
		Array<String> getUnlockedAchievements();
	}
	
	/**
	 * Adds onUpToDate for syncScores outcomes where nothing had to be published.
	 */
	public static interface PublishCallback extends Backend.VoidCallback {
		void onUpToDate();
	}
	
	public SocialClient social;
	public Backend backend;
	protected SocialUser currentUser;
	Array<SocialUser> userList;
	
	Callbacks session;

	public int state;
	private AchievementEntry.Lookup lookup;
	protected boolean loggingIn;
	/**
	 * Both flags start true; reconcileScores gates the hiscore sync on a publish notification,
	 * while reconcileAchievements gates both the achievement sync there and the local caching in
	 * unlockAchievement and unlockAchievements.
	 */
	protected boolean reconcileScores = true;
	protected boolean reconcileAchievements = true;
	CacheStore store;
	/**
	 * While set, the friends list is requested on sign-in and requested again on later sign-ins
	 * until a load succeeds and userList becomes non-null.
	 */
	boolean fetchUsersOnConnect = true;
	private UserStore sessionStore;
	
	public SocialClient.UserCallback userListener;

	public StatusListener listener;	
	
	private ImageDownloader imageDownloader;
	public ImageCache imageCache;
	public LeaderboardCache leaderboardCache;
	
	public Leaderboards(SocialClient social, CacheStore store, UserStore sessionStore, AchievementEntry.Lookup lookup) {
		this.social = social;
		backend = this.social.getBackend();
		this.lookup = lookup;
		this.store = store;
		this.sessionStore = sessionStore;
		this.imageDownloader = new ImageDownloader();
		this.imageCache = new ImageCache(imageDownloader);
		this.leaderboardCache = new LeaderboardCache(social);
		this.state = State.NONE;
		
		// Field initializers run before the constructor body, so signInListener is already
		// non-null when it is registered here.
		this.social.setSignInListener(signInListener);
	}
	
	public final String getImageUrl(String id, Backend.ImageSize size) {
		return backend.getImageUrl(id, size);
	}
	
	SocialClient.SignInListener signInListener = new SocialClient.SignInListener() {
		@Override
		public void onSignInFailed(String error) {
			// A failure resets state to NONE, not FAILED.
			state = State.NONE;
			Gdx.app.error(getClass().getName(), "Could not sign in to social media or backend:" + error);
			if (listener != null) listener.onError(error);
		}
		@Override
		public void onSignedIn() {
			Gdx.app.debug(getClass().getName(), "Connected to social media.");
			SocialUser user = social.getCurrentUser();
			if (user == null) {
				// Without a current user, load it from the social client first.
				if (social.isConnected()) {
					social.loadUser(new SocialClient.UserCallback() {
						@Override public void onUserLoaded(SocialUser user) {
							setCurrentUser(user);
							loadSession();
						}
						@Override public void onError(String s) {
							Gdx.app.error(getClass().getName(), "Could not fetch user object: " + s);
							// A failed user load goes through onSignInFailed, so state becomes
							// NONE and listener.onError receives the message.
							signInListener.onSignInFailed(s);
						}
					});
				} else {
					Gdx.app.error(Leaderboards.this.getClass().getName(), "Could not fetch user object: not connected.");
				}
			} else {
				setCurrentUser(user);
				loadSession();
			}
			
			// Fetch the user list if it has not been loaded yet.
			if (fetchUsersOnConnect && userList == null) {
				backend.loadFriends(new Backend.ResultCallback() {

					@Override
					public void onSuccess(Object o) {
						// Unchecked cast; backend.loadFriends must deliver an Array of SocialUser.
						userList = (Array<SocialUser>) o;
					}

					@Override
					public void onFailure() {
						// A friends failure counts as a warning, not a sign-in failure; userList
						// stays null so the next sign-in tries again.
						if (listener != null) listener.onWarning();
					}
					
				});
			}
		}
		@Override
		public void onPublishNotified() {
			Gdx.app.debug(getClass().getName(), "Publishing allowed notification received.");
			if (reconcileScores) {
				// With a null callback the outcome of the sync is only logged.
				syncScores(null);
			}
			if (reconcileAchievements) {
				Gdx.app.debug(Leaderboards.this.getClass().getName(), "Reconciling cached and network achievements.");
				// The local list is taken before the server request, so unlocks added while it is
				// in flight are not compared.
				final Array<String> localAchievements = store.getUnlockedAchievements();
				loadAchievements(new Backend.AchievementsCallback() {
					public void onAchievements(final Array<Achievement> serverAchievements) {
						// Example: local {a, b} and server {b, c} give missing {a}, which is sent
						// to the server, and c is added to the local store.
						final Array<String> missing = new Array<String>();
						
						// Check if we have any IDs that aren't loaded on the server
						for (String id : localAchievements) {
							boolean found = false;
							for (Achievement entry : serverAchievements) {
								if (id.equals(entry.id)) {
									found = true;
									break;
								}
							}
							if (!found) {
								Gdx.app.debug(getClass().getName(), "Local achievement " + id + " not found on server. Added to post list.");
								missing.add(id);
							}
						}
						
						// Unlock on server the achievements in the array
						if (missing.size > 0) {
							// postRunnable runs unlockAchievements on the application's render
							// thread rather than on the callback's thread.
							Gdx.app.postRunnable(new Runnable() { public void run() {
								// Since reconcileAchievements is true on this path,
								// unlockAchievements also re-adds these ids to the store before
								// publishing.
								unlockAchievements(missing);
							}});
						}
						
						// Store server achievements in local cache
						for (Achievement entry : serverAchievements) {
							// Passing false makes contains compare ids with equals rather than by
							// identity.
							if (!localAchievements.contains(entry.id, false)) {
								Gdx.app.debug(getClass().getName(), "Server achievement " + entry.id + " not found locally. Updating local cache.");
								store.addAchievement(entry.id);
							}
						}
					}
					@Override
					public void onError(String s) {
						Gdx.app.error(getClass().getName(), "Could not reconcile local achievements cache with server: " + s);
					}
					
				});
			}
		}
		@Override
		public void onNonFatalError(String msg) {
			Gdx.app.error(getClass().getName(), "Non fatal error occurred:" + msg);
			if (listener != null) listener.onWarning();
		}
	};
	
	/**
	 * Compares the server hiscore with the CacheStore's cached score: a higher local score is
	 * submitted, a higher server score overwrites the cache, and equal scores need nothing.
	 * callback may be null, in which case each outcome is only logged.
	 */
	public final void syncScores(final PublishCallback callback) {
		Gdx.app.debug(getClass().getName(), "Reconciling cached and network hiscore.");
		if (social.isConnected()) {
			backend.loadPlayerScore(new Backend.ScoreCallback() {
				@Override
				public void onScore(Score entry) {
					Gdx.app.debug(getClass().getName(), "Received score entry: " + entry);
					final int localScore = store.getCachedScore();
					// Example: local 1200 and server 900 submit 1200; local 800 and server 900 set
					// the cache to 900 and call onUpToDate.
					if (localScore > entry.score) {
						Gdx.app.debug(getClass().getName(), "Server score out of sync, updating.");
						Gdx.app.postRunnable(new Runnable() { public void run() {
							SocialClient.AuthCallback publish = new SocialClient.AuthCallback() {
								@Override
								public void onPublishAllowed(boolean allowed) {
									if (allowed) {
										Gdx.app.debug(getClass().getName(), "Publish allowed.");
										// On this path the outcome reaches callback through onDone
										// or onError, never onUpToDate.
										backend.submitScore(localScore, callback);
									} else {
										Gdx.app.error(getClass().getName(), "Cannot publish score; publishing not allowed.");
										if (callback != null) callback.onError("Publishing not allowed.");
									}
								}
							};
							// Disconnected, the refusal is given once here instead of asking the client.
							if (!social.isConnected()) {
								publish.onPublishAllowed(false);
							} else {
								social.checkPublishPermission(publish);
							}
						}});
					} else if (localScore < entry.score) {
						Gdx.app.debug(getClass().getName(), "Local score out of sync, updating.");
						store.setCachedScore(entry.score);
						if (callback != null) callback.onUpToDate();
					} else {
						if (callback != null) callback.onUpToDate();
					}
				}
				@Override
				public void onError(String error) {
					Gdx.app.error(getClass().getName(), "Cannot sync hiscore: " + error);
					if (callback != null) callback.onError(error);
				}
			});
		} else {
			Gdx.app.error(getClass().getName(), "Cannot sync hiscore. Not connected.");
			if (callback != null) callback.onError("Not connected.");
		}
	}

	Callbacks.Callback callbackListener = new Callbacks.Callback() {
	
	};
	
	Marker.Listener markerListener = new Marker.Listener() {
		
	};
	
	Record.ResultCallback callback = new Record.ResultCallback() {
		
	};
	
	Record.Listener recordListener = new Record.Listener() {
		
	};
	
	/**
	 * isSignedIn reports true from here on, whatever outcome later reaches signInListener.
	 */
	public void signIn() {
		Gdx.app.debug(getClass().getName(), "Sign-in requested");
		sessionStore.setSignedIn(true);
		this.state = State.SIGNING_IN;
		social.signIn();
	}
	
	/**
	 * Clears loggingIn and the stored flag before asking the client to sign out; nothing in this
	 * class moves state on to SIGNED_OUT.
	 */
	public void signOut() {
		Gdx.app.debug(this.getClass().getName(), "Sign-out requested");
		sessionStore.setSignedIn(false);
		this.state = State.SIGNING_OUT;
		loggingIn = false;
		social.signOut();
	}
	
	/**
	 * Falls back to the user held by the UserStore when none has been set on this object.
	 */
	public SocialUser getCurrentUser() {
		return (currentUser != null ? currentUser: sessionStore.getUser());
	}
	
	public boolean isSignedIn() {
		return sessionStore.isSignedIn();
	}
	
	/**
	 * Without a connection the callback receives "Not connected" at once and a null callback is
	 * skipped; when connected the callback is handed to the backend as it is.
	 */
	public void loadAchievements(Backend.AchievementsCallback callback) {
		if (social.isConnected())
			backend.loadAchievements(callback);
		else if (callback != null)
			callback.onError("Not connected");
	}
	
	public boolean isAchievementUnlocked(String achievementId) {
		return (store.hasAchievement(achievementId));
	}
	
	/**
	 * Passes the achievement's stepTarget from the lookup alongside progress; the meaning of the
	 * returned boolean is decided by the CacheStore.
	 */
	public boolean setAchievementProgress(String achievementId, int progress) {
	    return store.storeAchievementProgress(achievementId, lookup.getAchievement(achievementId).stepTarget, progress);
	}
	
	/**
	 * The unlock is cached locally first, so isAchievementUnlocked reflects it even offline; the
	 * server is called only when connected and permission is granted, and a refusal is not
	 * reported.
	 */
	public final void unlockAchievement(final String achievementId) {
		
		if (reconcileAchievements) {
			store.addAchievement(achievementId);
		}

		if (social.isConnected()) {
			social.checkPublishPermission(new SocialClient.AuthCallback() {
				@Override
				public void onPublishAllowed(boolean allowed) {
					if (allowed) {
						backend.unlockAchievement(achievementId, publishCallback);
					}
				}
				
			});
		}
	}
	
	/**
	 * Receives the results of backend unlocks; it is assigned from outside and read at the moment
	 * permission is granted.
	 */
	public Backend.ResultCallback publishCallback;
	
	/**
	 * The same flow as unlockAchievement for a batch, with a single permission check.
	 */
	public final void unlockAchievements(final Array<String> achievementIds) {
		
		if (reconcileAchievements) {
			for (String achievementId : achievementIds) {
				store.addAchievement(achievementId);
			}
		}

		if (social.isConnected()) {
			social.checkPublishPermission(new SocialClient.AuthCallback() {
				@Override
				public void onPublishAllowed(boolean allowed) {
					if (allowed) {
						backend.unlockAchievements(achievementIds, publishCallback);
					}
				}
				
			});
		}
	}
	
	/**
	 * Marks sign-in complete and notifies listener before the session block, which is entered only
	 * when session is non-null.
	 */
	final void loadSession() {
		state = State.SIGNED_IN;
		if (listener != null) listener.onSuccess();
		if (session != null) {
			sessionStore.getSessionId();
			Gdx.app.debug(getClass().getName(), "Existing backend session data NOT found. Doing full login.");
			loggingIn = true;
			social.getAccessToken();
			social.getAccessTokenExpiry();
		}
	}
	
	/**
	 * Updates both the in-memory user and the UserStore before notifying userListener, so
	 * getCurrentUser already returns this user inside that notification.
	 */
	final void setCurrentUser(SocialUser user) {
		currentUser = user;
		
		sessionStore.setUser(user);
		if (userListener != null) userListener.onUserLoaded(user);
	}
}
