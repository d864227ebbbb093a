#!/bin/bash
# Stand-in for bin/ssh_utility.sh, the script that copies the next-run filters to the cloud
# aggregator machine over ssh/scp and commands it (clearkb, republish, refreshNm). Neither the
# real script nor the aggregator machine is part of this project: this stand-in checks its
# arguments as the real script must, then reports on stdout (the lines SumEnablePainter shows)
# that no aggregator is reachable, and exits with failure. It contacts no host.
#
# usage: ssh_utility.sh <private key file> <user> <aggregator IPv4 address> <NEXT_RUN folder|clearkb|republish|refreshNm>

usage="usage: ssh_utility.sh <private key file> <user> <aggregator IPv4 address> <NEXT_RUN folder|clearkb|republish|refreshNm>"

if [ $# -ne 4 ]; then
	echo "Wrong number of parameters: $#"
	echo "$usage"
	echo "Exiting..."
	exit 2
fi
key=$1; user=$2; ip=$3; action=$4

if [ ! -f "$key" ] || [ ! -r "$key" ]; then
	echo "Private key file not found or not readable: $key"
	echo "Exiting..."
	exit 2
fi
if [ -z "$user" ]; then
	echo "User name parameter is empty"
	echo "Exiting..."
	exit 2
fi
if ! [[ "$ip" =~ ^([0-9]{1,3})\.([0-9]{1,3})\.([0-9]{1,3})\.([0-9]{1,3})$ ]] \
	|| [ "${BASH_REMATCH[1]}" -gt 255 ] || [ "${BASH_REMATCH[2]}" -gt 255 ] \
	|| [ "${BASH_REMATCH[3]}" -gt 255 ] || [ "${BASH_REMATCH[4]}" -gt 255 ]; then
	echo "IP address parameter is not an IPv4 address: $ip"
	echo "Exiting..."
	exit 2
fi
case "$action" in
	clearkb|republish|refreshNm)
		;;
	*)
		if [ ! -d "$action" ]; then
			echo "Filters folder parameter is not a folder: $action"
			echo "Exiting..."
			exit 2
		fi
		for f in .proj_dns .proj_filter_in .method_dns; do
			if [ ! -f "$action/$f" ]; then
				echo "Filter file missing: $action/$f"
				echo "Exiting..."
				exit 2
			fi
		done
		;;
esac

echo "Connecting as $user to $ip with key $key for: $action"
echo "No aggregator is reachable at $ip (stand-in script: this installation has no cloud aggregator)"
exit 1
